/*
 * Sets up the spectrogram perspective: the editor area is hidden and serves only as an anchor, a
 * left folder holds the audio graph view, and a shortcut leads back to the audio tools
 * perspective.
 */
package org.fensafen.xucker.rcp.audiotools;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.fensafen.xucker.rcp.audiotools.spectrogram.views.AudioGraphView;

public class SpectrogramPerspective implements IPerspectiveFactory {

	public static final String ID = "org.fensafen.xucker.rcp.audiotools.spectrogram";

	@Override
	public void createInitialLayout(IPageLayout layout) {
		layout.addPerspectiveShortcut(AudioToolsPerspective.ID);
		layout.setEditorAreaVisible(false);

		String editorArea = layout.getEditorArea();
		// The 0.3 ratio gives the folder 30% of the page, to the left of the hidden editor area.
		IFolderLayout graph = layout.createFolder("main", IPageLayout.LEFT, 0.3f, editorArea);

		graph.addView(AudioGraphView.ID_VIEW);
	}

}
