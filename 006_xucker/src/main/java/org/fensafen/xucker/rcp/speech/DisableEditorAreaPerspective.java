/*
 * Supplies an Eclipse perspective whose initial layout hides the editor area.
 */
package org.fensafen.xucker.rcp.speech;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class DisableEditorAreaPerspective implements IPerspectiveFactory {

    /**
     * Adds no views or folders, so the layout starts empty.
     */
    public void createInitialLayout(IPageLayout layout) {
        layout.setEditorAreaVisible(false);
    }

}
