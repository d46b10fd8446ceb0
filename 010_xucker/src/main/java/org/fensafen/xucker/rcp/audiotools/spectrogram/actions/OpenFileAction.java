/*
 * Lets the user pick an audio file and loads it into the audio graph view on the active page. The
 * same delegate serves view and window contributions, and only run does any work.
 */
package org.fensafen.xucker.rcp.audiotools.spectrogram.actions;

import java.io.File;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.fensafen.xucker.rcp.audiotools.spectrogram.views.AudioGraphView;

public class OpenFileAction implements IViewActionDelegate, IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow window;

	/**
	 * In the first filter entry the semicolon joins wav and ogg, so both show together; the second
	 * entry shows every file.
	 */
	private String[] extensions = new String[] { "*.wav;*.ogg", "*.*" };

	public void run(IAction action) {
		FileDialog fd = new FileDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());

		fd.setFilterExtensions(extensions);

		String path = fd.open();

		// Stops when the dialog is cancelled (null path) or when a typed path does not exist, so
		// the view is only given existing files.
		if (path == null || !new File(path).exists()) {
			return;
		}

		// The view is looked up by its ID on each run rather than kept in a field.
		AudioGraphView view = (AudioGraphView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView(AudioGraphView.ID_VIEW);

		view.setAudio(new File(path));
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
