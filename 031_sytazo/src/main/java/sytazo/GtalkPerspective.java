/*
 * Sets up the workbench layout with the editor area hidden: the text view goes left of the
 * reference part with 0.9 of its width, and the speaker settings view splits off below it, with
 * the text view keeping 0.7 of the height.
 */
package sytazo;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

import sytazo.views.GtalkSpeakerSettingView;
import sytazo.views.GtalkView;

public class GtalkPerspective implements IPerspectiveFactory {

	public GtalkPerspective() {
		super();
	}

	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
		layout.addView(GtalkView.ID_VIEW, IPageLayout.LEFT, 0.9f, "org.eclipse.ui.editorss");
		layout.addView(GtalkSpeakerSettingView.ID_VIEW, IPageLayout.BOTTOM, 0.7f,GtalkView.ID_VIEW);

	}
}
