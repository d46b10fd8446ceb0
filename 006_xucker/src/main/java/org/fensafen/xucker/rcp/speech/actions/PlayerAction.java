/*
 * Maps three action IDs onto the shared speech object. Stop cancels playback, play speaks all text
 * of the play text view, and play selection speaks only its selected text. The view is looked up
 * on the active page each time run is called, so it must be open there for either play action.
 */
package org.fensafen.xucker.rcp.speech.actions;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.fensafen.xucker.rcp.speech.SpeechPlugin;
import org.fensafen.xucker.rcp.speech.views.PlayTextView;

/**
 * Viewに対するActionDelegate
 */
public class PlayerAction implements IViewActionDelegate, IWorkbenchWindowActionDelegate{

	private IViewPart view;
	
	public static final String ID_PLAY = "org.fensafen.xucker.rcp.speech.actions.PlayerAction.play";
	public static final String ID_STOP = "org.fensafen.xucker.rcp.speech.actions.PlayerAction.stop";
	public static final String ID_PLAY_SELECT = "org.fensafen.xucker.rcp.speech.actions.PlayerAction.playselection";
	
	public PlayerAction() {
		super();
	}

	/**
	 * @see IViewActionDelegate#init(IViewPart)
	 */
	public void init(IViewPart view) {
		this.view = view;
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		 // The view is looked up even for stop, which doesn't use it.
		 PlayTextView playTextView = (PlayTextView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(PlayTextView.VIEW_ID);
		// Stop and play are matched by suffix. An ID such as "...PlayerAction.playselection" does
		// not end with ".play", so it falls through to the exact check against ID_PLAY_SELECT.
		if(action.getId().endsWith(".stop")){
			SpeechPlugin.getDefault().getSpeech().cancel();
		}else if(action.getId().endsWith(".play")){
			SpeechPlugin.getDefault().getSpeech().play(playTextView.getText());
		}else if(action.getId().equals(ID_PLAY_SELECT)){
			SpeechPlugin.getDefault().getSpeech().play(playTextView.getSelectionText());
		}
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

	private IWorkbenchWindow window;

	public void dispose() {
	}


	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	public static Log log = LogFactory.getLog(PlayerAction.class);
}
