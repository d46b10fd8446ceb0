/*
 * Toggles a background thread that polls the clipboard and speaks new text. Checking the action
 * starts a MonitorClipboard thread, and unchecking clears that thread's loop flag so it stops
 * after its current sleep. On each pass the thread reads the clipboard on the display thread
 * through ClipboardGetter, which writes into the action's clipboard field. It then compares that
 * text against preWord, the last text it handled.
 */
package org.fensafen.xucker.rcp.speech.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.fensafen.xucker.commons.util.ClipboardUtil;
import org.fensafen.xucker.rcp.speech.SpeechPlugin;

public class MonitorClipboardAction implements IViewActionDelegate{

	public MonitorClipboardAction() {
		super();
	}

	public void init(IViewPart view) {
	}

	MonitorClipboard monitor = null;

	/**
	 * Pause in milliseconds between polls, so 250 gives about four reads a second.
	 */
	protected long sleepTime = 250;

	public void run(IAction action) {
		// A new thread is created on every check, replacing the reference to any earlier one.
		if(action.isChecked()){
			if(monitor != null){
				monitor = null;
			}
			monitor = new MonitorClipboard(this);
			monitor.start();
		}else{
			monitor.monitor = false;
		}

	}

	public class ClipboardGetter implements Runnable {
		public void run() {
			clipboard = ClipboardUtil.getCurrentText(PlatformUI.getWorkbench().getDisplay());
		}
	};

	private String clipboard = "";
	private String preWord = "";
	
	public static class MonitorClipboard extends Thread{
		private boolean monitor;
		ClipboardGetter getter;
		
		final MonitorClipboardAction owner;

		public MonitorClipboard(final MonitorClipboardAction owner){
			super();
			this.owner = owner;
			this.monitor = true;
			getter = owner.new ClipboardGetter();
		}

		public void run(){
			while(monitor){
				// The loop ends once the display is disposed, because the getter can no longer be
				// run on it after that.
				if(PlatformUI.getWorkbench().getDisplay().isDisposed()) break;
				
				// syncExec runs the getter on the UI thread and blocks until it finishes, so
				// owner.clipboard is set before the comparison below.
				PlatformUI.getWorkbench().getDisplay().syncExec(getter);
				if(owner.clipboard != null && !owner.clipboard.equals(owner.preWord)){
					if(isValidWord(owner.clipboard)){
						// preWord only advances when play succeeds. If speech is busy, the same
						// text is retried on the next poll, so text copied during playback is
						// spoken once playback ends.
						if(!SpeechPlugin.getDefault().getSpeech().isPlaying()
								&& SpeechPlugin.getDefault().getSpeech().play(owner.clipboard)){
							owner.preWord = owner.clipboard;
						}
					}else{
						owner.preWord = owner.clipboard;
					}
				}
				try {
					Thread.sleep(owner.sleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		private boolean isValidWord(String clipboard) {
			return true;
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	
	private IWorkbenchWindow window;

	public void dispose() {
	}


	public static final String ID_Action = MonitorClipboardAction.class.getName();
}
