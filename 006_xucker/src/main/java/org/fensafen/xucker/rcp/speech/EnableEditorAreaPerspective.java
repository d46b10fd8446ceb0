package org.fensafen.xucker.rcp.speech;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class EnableEditorAreaPerspective implements IPerspectiveFactory {

	/**
	 * Shows the editor area and offers shortcuts to the Gtalk perspective and the default export
	 * perspective.
	 */
	public void createInitialLayout(IPageLayout layout) {
        // make the editor area visble
		layout.setEditorAreaVisible(true);
		
		// add the new perspective to the Open perspective menu item
		layout.addPerspectiveShortcut("sytazo.GtalkPerspective");
		layout.addPerspectiveShortcut(SpeechWorkbenchAdvisor.defaultPerspective);
	
	}

}
