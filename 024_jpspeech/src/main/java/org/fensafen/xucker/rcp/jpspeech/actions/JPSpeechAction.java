/*
 * Routes clicks on the view's toolbar actions to the speech view: run finds the view by its ID in
 * the active workbench page, then calls play or stop depending on which action fired.
 */
package org.fensafen.xucker.rcp.jpspeech.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.fensafen.xucker.rcp.jpspeech.views.JPSpeechView;

/**
 * スピーチ実行のAction。
 */
public class JPSpeechAction implements IViewActionDelegate {
	private IViewPart view;
	/**
	 * Both action IDs are this class's name plus a suffix; an action with any other ID does
	 * nothing in run.
	 */
	public final static String SPEEK = JPSpeechAction.class.getName() + ".speek";
	public final static String STOP = JPSpeechAction.class.getName() + ".stop";
    private IWorkbenchWindow window;

	public JPSpeechAction() {
	}

	public void run(IAction action) {
		JPSpeechView jpspeechView = (JPSpeechView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(JPSpeechView.ID_VIEW);
		if (action.getId().equals(SPEEK)) {
			jpspeechView.play();
		} else if (action.getId().equals(STOP)) {
			jpspeechView.stop();
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void dispose() {
	}

	public void init(IViewPart view) {
		this.view = view;
	}

	/**
	 * WorkbenchWindowAction用のinitializer。
	 */
	 public void init(IWorkbenchWindow window) {
		 this.window = window;
	 }
}
