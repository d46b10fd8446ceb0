/*
 * Shows one radio button per Gtalk speaker and writes the chosen one into the view's Gtalk object.
 * Other actions reach that same object through getGtalk.
 */
package sytazo.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;
import org.fensafen.xucker.rcp.speech.gtalk.Gtalk;

/**
 * Chooses the Gtalk speaker. The view holds the Gtalk that the play, stop and write actions use.
 */
public class GtalkSpeakerSettingView extends ViewPart {
	public static final String ID_VIEW = GtalkSpeakerSettingView.class.getName();

	/**
	 * Lives as long as the view; the speaker choice is not stored anywhere else.
	 */
	private Gtalk gtalk = new Gtalk();

	public Gtalk getGtalk() {
		return gtalk;
	}

	public void createPartControl(Composite parent) {
		parent.setLayout(new RowLayout(SWT.VERTICAL));
		String[] speakers = { Gtalk.MALE1, Gtalk.MALE2, Gtalk.FEMALE1 };
		for (int i = 0; i < speakers.length; i++) {
			final Button button = new Button(parent, SWT.RADIO);
			button.setText(speakers[i]);
			// The button matching the current speaker starts selected; if none matches, all start
			// clear.
			button.setSelection(speakers[i].equals(gtalk.getSpeaker()));
			button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// SWT fires selection for both the button losing the mark and the one gaining
					// it, so only the newly selected button writes the speaker.
					if (button.getSelection()) {
						gtalk.setSpeaker(button.getText());
					}
				}
			});
		}
	}

	public void setFocus() {
	}
}
