/*
 * Wraps an SWT Table with a TableCursor so that a single cell can be copied to the system
 * clipboard. The cursor owns a context menu with one copy item and also has a key listener. The
 * menu item and a Ctrl+C key release both end in execCopy, which reads the cell under the cursor
 * and hands its text to the AWT clipboard. Callers add columns and rows through getTable.
 */
package org.fensafen.xucker.commons.swt.ui;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class CopyTable implements SelectionListener,	MouseListener,	KeyListener{

        private Table table;
        private TableCursor cursor;
        private MenuItem copyItem;
        
        
        public CopyTable(Composite parent,int style) {
            table = new Table(parent,style);

            // The cursor reports its own selection changes to widgetSelected, just as the menu
            // item does, so that method must tell the two sources apart.
            cursor = new TableCursor(table,SWT.NONE);
            cursor.addSelectionListener(this);
            
            // The colour is an OS resource created here, so it is released when the cursor is
            // disposed rather than left to the garbage collector.
            final Color cursorColor = new Color(table.getDisplay(),200,200,200);
            cursor.setBackground(cursorColor);
            cursor.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent e) {
                    cursorColor.dispose();
                }
            });
            
            // The menu is attached to the cursor, not the table, because the cursor sits over the
            // cell and receives the right click.
            Menu menu = new Menu(cursor);

            cursor.setMenu(menu);
            
            copyItem = new MenuItem(menu,SWT.PUSH);
            copyItem.setText( "コピー");
            copyItem.addSelectionListener(this);
            
            cursor.addKeyListener(this);
        }

        public TableCursor getTableCursor(){
        	return this.cursor;
        }
        
        public Table getTable(){
        	return table;
        }
        
        /* (非 Javadoc)
         * @see org.eclipse.swt.events.MouseListener#mouseDoubleClick(org.eclipse.swt.events.MouseEvent)
         */
        public void mouseDoubleClick(MouseEvent e) {
            
        }

        /* (非 Javadoc)
         * @see org.eclipse.swt.events.MouseListener#mouseDown(org.eclipse.swt.events.MouseEvent)
         */
        public void mouseDown(MouseEvent e) {
            
        }

        /* (非 Javadoc)
         * @see org.eclipse.swt.events.MouseListener#mouseUp(org.eclipse.swt.events.MouseEvent)
         */
        public void mouseUp(MouseEvent e) {
            
        }

        /* (非 Javadoc)
         * @see org.eclipse.swt.events.KeyListener#keyPressed(org.eclipse.swt.events.KeyEvent)
         */
        public void keyPressed(KeyEvent e) {
            
        }

        public void execCopy() {
            // getRow returns null when the cursor has not been placed on any row, for example in
            // an empty table, and then nothing is copied.
            TableItem item =cursor.getRow();
            if (item!= null){
                // Only the single cell at the cursor's column is copied, not the whole row.
                String result = item.getText(cursor.getColumn());
                Clipboard cp = Toolkit.getDefaultToolkit().getSystemClipboard();
                cp.setContents(new StringSelection(result),null);
            }
        }
        
        /* (非 Javadoc)
         * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
         */
        public void widgetDefaultSelected(SelectionEvent e) {
            
        }

        /* (非 Javadoc)
         * @see org.eclipse.swt.events.KeyListener#keyReleased(org.eclipse.swt.events.KeyEvent)
         */
        public void keyReleased(KeyEvent e) {
            // The state mask must equal CTRL exactly, so Ctrl+Shift+C or Ctrl+Alt+C do nothing.
            // The check runs on key release, so the copy happens when the key is let go.
            if ((e.stateMask == SWT.CTRL)
                      && (char) e.keyCode == 'c') {
                execCopy();
            }            
        }

        /* (非 Javadoc)
         * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
         */
        public void widgetSelected(SelectionEvent e) {
            Object target = e.getSource();
            // Cursor moves also arrive here with the cursor as the source, and they are ignored.
            if (target == copyItem){
                //コピーの時
                execCopy();
            }
        }
}
