/*
 * Workbench action delegate that, when run, looks up the SubView on the active page of the active
 * workbench window and calls its single-repeat operation. The view is looked up again on each run
 * rather than held between calls, and if the view is not open the action does nothing.
 */
package org.fensafen.xucker.rcp.subplayer.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.fensafen.xucker.rcp.subplayer.views.SubView;

public class SingleRepeatAction implements IViewActionDelegate,
		IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow window;

	public SingleRepeatAction() {
	}

	public void run(IAction action) {
		IWorkbenchWindow w = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage p = w.getActivePage();
		// findView returns null when no view with SubView.ID is open on the page, so the null
		// check is what keeps the action a no-op in that case.
		SubView view = (SubView)p.findView(SubView.ID);
		if(view != null) {
			view.singleRepeat();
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
