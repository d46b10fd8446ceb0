/*
 * Sends toggle actions to the audio graph view. Run compares the triggering action's ID with three
 * constants and passes the action's checked state to the view's formant or fit setting.
 */
package org.fensafen.xucker.rcp.audiotools.spectrogram.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.fensafen.xucker.rcp.audiotools.spectrogram.views.AudioGraphView;

public class ViewStatusAction implements IViewActionDelegate, IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow window;

	/**
	 * Each ID is the full class name plus a suffix, for example the class name followed by
	 * ".formant". Contributed actions must use these exact strings, or run matches none of them
	 * and does nothing.
	 */
	public static final String FORMANT = ViewStatusAction.class.getName() + ".formant";
	public static final String SPECTROGRAM = ViewStatusAction.class.getName() + ".spectrogram";
	public static final String FIT = ViewStatusAction.class.getName() + ".fit";

	public void run(IAction action) {
		AudioGraphView view = (AudioGraphView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView(AudioGraphView.ID_VIEW);

		// For a toggle, isChecked gives the state after the click, so checking the formant action
		// turns formants on and unchecking turns them off.
		if (action.getId().equals(FORMANT)) {
			view.setFormant(action.isChecked());
		} else if (action.getId().equals(SPECTROGRAM)) {
			// the spectrogram toggle has no effect on the view
		} else if (action.getId().equals(FIT)) {
			view.setFit(action.isChecked());
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {

	}

	public void dispose() {

	}

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	public void init(IViewPart view) {

	}

}
