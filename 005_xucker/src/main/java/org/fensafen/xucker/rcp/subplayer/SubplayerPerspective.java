package org.fensafen.xucker.rcp.subplayer;

import org.eclipse.ui.IFolderLayout;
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

        // Translation and web dictionary: fast views are gone from the platform (a "fast" view
        // is a hidden minimized stack there), so they stand in one stack right of the subtitles.
            IFolderLayout web = layout.createFolder("web", IPageLayout.RIGHT, (float)0.70, SubView.ID);
            web.addView(TranslateView.ID);
            web.addView(WebDictionaryView.ID);
    }
}
