/*
 * Builds the initial layout of the audio tools perspective. The editor area is hidden, a left
 * folder stacks the convert and media info views, and the console view sits below the convert
 * view.
 */
package org.fensafen.xucker.rcp.audiotools;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.fensafen.xucker.rcp.audiotools.views.SimpleConvertView;
import org.fensafen.xucker.rcp.mediainfo.views.MediaInfoView;

public class AudioToolsPerspective implements IPerspectiveFactory {
	public static final String ID = "org.fensafen.xucker.rcp.audiotools.default";

	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
		layout.getEditorArea();
		
		IFolderLayout top = layout.createFolder("main", IPageLayout.LEFT, (float) 0.3, "org.eclipse.ui.editorss");
		top.addView(SimpleConvertView.ID_VIEW);
		top.addView(MediaInfoView.ID_VIEW);
		
		// Anchored to the convert view's id, so the console splits the area that view occupies,
		// with 0.6 setting the division.
		layout.addView("org.eclipse.ui.console.ConsoleView", IPageLayout.BOTTOM, (float) 0.6, SimpleConvertView.ID_VIEW);
	}
}
