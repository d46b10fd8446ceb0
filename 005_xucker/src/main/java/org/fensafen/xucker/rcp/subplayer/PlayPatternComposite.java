/*
 * SWT panel where the user picks a play pattern and a loop flag for the player. The constructor
 * fills a read-only combo and a parallel list of int arrays in the same order, so the combo's
 * selection index picks the pattern that getPlayPattern returns. isLoop reads the check box.
 */
package org.fensafen.xucker.rcp.subplayer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class PlayPatternComposite extends Composite {
    /**
     * New int arrays hold 0, which is PLAY, so the constructor sets only the MUTE slots.
     */
    public final static int PLAY = 0;
    public final static int MUTE = 1;
    public final static int FOREEVER = 2;
    
    private CCombo combo;
    private java.util.List patternList = new ArrayList();
    private Button loop;
    
    /**
     * Lets the inner listener refer to the composite.
     */
    PlayPatternComposite self = this;

    public PlayPatternComposite(Composite parent, int style) {
        super(parent, style);
        this.setLayout(new GridLayout());
        Group fileGrp = new Group(this, SWT.NONE);
        fileGrp.setText("Play Type && Loop");
        fileGrp.setLayout(new GridLayout(2, false));
        combo = new CCombo(fileGrp,SWT.READ_ONLY);
        int n = 1;
        // Ten entries, "Play 1" to "Play 10", each an array of that many PLAY steps; e.g. "Play 3"
        // is {PLAY, PLAY, PLAY}.
        for (int i=n; i<=10; i++){
            combo.add("Play " + i);
            int[] array = new int[i];
            for (int j=0; j<i; j++){
                array[j] = PLAY;
            }
            patternList.add(array);
        }
        {
            combo.add("Play 1 & Mute 1");
            int[] array = new int[2];
            array[1] = MUTE;
            patternList.add(array);
            
            // Example: six steps, with 0 to 4 PLAY and step 5 MUTE.
            combo.add("Play 5 & Mute 1");
            int[] array5 = new int[6];
            array5[5] = MUTE;
            patternList.add(array5);
            
            combo.add("Play 1 & Mute 1 & Play 1");
            int[] array1 = new int[3];
            array1[1] = MUTE;
            patternList.add(array1);
            
            combo.add("Mute 1 & Play 1");
            int[] array2 = new int[2];
            array2[0] = MUTE;
            patternList.add(array2);
            
            combo.add("Mute 1 & Play 1 & Mute 1");
            int[] array3 = new int[3];
            array3[0] = MUTE;
            array3[2] = MUTE;
            patternList.add(array3);
            
            combo.add("Mute 1");
            int[] array4 = new int[1];
            array4[0] = MUTE;
            patternList.add(array4);
        }
        // Selecting the first entry gives getPlayPattern a valid index before the user picks
        // anything.
        combo.select(0);
        
        loop = new Button(fileGrp,SWT.CHECK);
        loop.setText("loop");
        // Toggling the box hands focus back to the composite.
        loop.addSelectionListener(new Unfocus());
    }
    public class Unfocus implements SelectionListener{
        public void widgetSelected(SelectionEvent e) {
            self.setFocus();
        }
        public void widgetDefaultSelected(SelectionEvent e) {
        }
    }
    
    public boolean isLoop(){
        return loop.getSelection();
    }
    
    
    public int[] getPlayPattern(){
        // Returns the stored array itself, so a caller's changes alter that entry.
        return (int[])patternList.get(combo.getSelectionIndex());
        
    }
}
