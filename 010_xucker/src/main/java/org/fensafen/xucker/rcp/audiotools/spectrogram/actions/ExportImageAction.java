/*
 * Asks the user for a PNG save path and hands it to the audio graph view, which writes the image.
 * The same delegate can be attached to a view or to a workbench window; only run does any work.
 */
package org.fensafen.xucker.rcp.audiotools.spectrogram.actions;

import java.io.File;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.fensafen.xucker.rcp.audiotools.spectrogram.views.AudioGraphView;

public class ExportImageAction implements IViewActionDelegate, IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow window;

	private String[] extensions = new String[] { "*.png" };

	public void run(IAction action) {
		// SWT.SAVE opens a save dialog, so the user can type the name of a file that does not
		// exist yet.
		FileDialog fd = new FileDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.SAVE);
		fd.setFilterExtensions(extensions);

		String path = fd.open();

		// The dialog's open method returns null on cancel, and then nothing is exported.
		if (path != null) {
			// The view is looked up by its ID on the active page on each run; the action keeps no
			// reference to it.
			AudioGraphView view = (AudioGraphView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.findView(AudioGraphView.ID_VIEW);

			view.exportImage(new File(path));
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
