package org.fensafen.xucker.rcp.subplayer;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.fensafen.xucker.rcp.subplayer.views.SubView;
import org.fensafen.xucker.rcp.subplayer.views.TranslateView;
import org.fensafen.xucker.rcp.subplayer.views.WebDictionaryView;

public class SubplayerPerspective implements IPerspectiveFactory {

	/**
	 * Returned as the initial perspective id by SubplayerWorkbenchAdvisor.
	 */
	public static final String ID = "org.fensafen.xucker.rcp.subplayer.subview";
    
	/**
	 * Creates the initial layout for a page.
	 * 
	 * @param layout
	 */
	public void createInitialLayout(IPageLayout layout) {
//           Get the editor area.
        layout.setEditorAreaVisible(false);
        String editorArea = layout.getEditorArea();

        // Left: subtitle view
        layout.addStandaloneView(SubView.ID, false, IPageLayout.LEFT ,(float)0.3, IPageLayout.ID_EDITOR_AREA);

        // Fast views: translation and web dictionary
            layout.addFastView(TranslateView.ID,(float)0.70);
            // Translation and dictionary views start as fast views, opening at 70% of the page
            // width.
            layout.addFastView(WebDictionaryView.ID,(float)0.70);
    }
}
