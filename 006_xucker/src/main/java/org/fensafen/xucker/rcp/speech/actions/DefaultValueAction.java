/*
 * Workbench action that, when run, finds the voice settings view in the active page and asks it to
 * restore its default values. It can be attached to a view or to a workbench window, since it
 * implements both delegate interfaces.
 */
package org.fensafen.xucker.rcp.speech.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.fensafen.xucker.rcp.speech.views.VoiceSettingView;

/**
 * @see IWorkbenchWindowActionDelegate
 */
public class DefaultValueAction implements IViewActionDelegate,
		IWorkbenchWindowActionDelegate {

	private IViewPart view;
	
	/**
	 * The constructor.
	 */
	public DefaultValueAction() {
	}

	public final static String ID_PLAY="org.fensafen.xucker.rcp.speach.actions.PlayerAction.play";
	public final static String ID_STOP="org.fensafen.xucker.rcp.speach.actions.PlayerAction.stop";
	public final static String ID_PLAY_SELECT="org.fensafen.xucker.rcp.speach.actions.PlayerAction.playSelect";
	public void run(IAction action) {
        // The settings view must be open in the active page of the active window, because findView
        // returns null when it is not.
        VoiceSettingView view = (VoiceSettingView)
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(VoiceSettingView.VIEW_ID);
        // The reset itself is left to the view.
        view.setDefaultValue();
    }

	/**
	 * Selection changes are ignored, so the action behaves the same whatever is selected.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void dispose() {
	}

	public void init(IViewPart view) {
		this.view = view;
	}

	private IWorkbenchWindow window;
	
	/**
	 * Called when the action is contributed to a workbench window instead of a view.
	 */
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

}
