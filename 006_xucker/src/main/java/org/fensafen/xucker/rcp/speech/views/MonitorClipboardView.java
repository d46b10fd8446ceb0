/*
 * Speaks clipboard text aloud while a toolbar toggle is on. Checking the toggle starts a
 * MonitorClipboard thread that polls every sleepTime milliseconds. Each poll reads the clipboard
 * on the UI thread through ClipboardGetter into the shared field clipboard, then hands text that
 * differs from preWord to the plugin's speech engine. Unchecking the toggle clears the thread's
 * monitor flag, and disposing the view or the display also ends the loop.
 */
package org.fensafen.xucker.rcp.speech.views;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.fensafen.xucker.commons.util.ClipboardUtil;
import org.fensafen.xucker.rcp.speech.SpeechPlugin;

public class MonitorClipboardView extends ViewPart {

	/**
	 * Runs inside Display.syncExec so the SWT clipboard is read on the UI thread; its only output
	 * is the view's clipboard field, which the worker reads once syncExec returns.
	 */
	public class ClipboardGetter implements Runnable{
		
		public void run()
		{
			clipboard = ClipboardUtil.getCurrentText(PlatformUI.getWorkbench().getDisplay());			
		}
	}
	
	public static final String ID_VIEW=MonitorClipboardView.class.getName();
    
	private String clipboard = "";
	private String preWord = "";

	/**
	 * Set on the UI thread in dispose() and read by the worker thread, so volatile makes the
	 * worker see the change and leave its loop.
	 */
	private volatile boolean disposed = false;

	protected long sleepTime = 250;	
	
	public static class MonitorClipboard  extends Thread
	{
		boolean monitor = false;
		
		ClipboardGetter getter;
		
		private final MonitorClipboardView view;
		
		public MonitorClipboard(MonitorClipboardView view) {
			super();
			this.view = view;
			monitor =true;
			getter = view.new ClipboardGetter();
		}

		public void run() {
			// The loop checks three exit conditions before each poll: the toggle was turned off,
			// the view was disposed, or the workbench display is gone.
			while(monitor && !view.disposed && !PlatformUI.getWorkbench().getDisplay().isDisposed()){
				
				PlatformUI.getWorkbench().getDisplay().syncExec(getter);
				
				// A null read or text equal to the last handled text is skipped, so the same
				// clipboard content is spoken only once.
				if(view.clipboard != null && ! view.clipboard.equals(view.preWord))
				{
					if(isValidWord(view.clipboard))
					{
						// If the engine is busy or play() returns false, preWord is left
						// unchanged, so the same text is tried again on the next poll, 250 ms
						// later by default.
						if(!SpeechPlugin.getDefault().getSpeech().isPlaying()
								&& SpeechPlugin.getDefault().getSpeech().play(view.clipboard))
						{
							view.preWord = view.clipboard;
						}
					}
					else
					{
						view.preWord = view.clipboard;
					}
				}
				
				try {
					Thread.sleep(view.sleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		private boolean isValidWord(String clipboard) {
			
			
			return true;
		}
	}
	
	
	public MonitorClipboardView() {

	}

	public void createPartControl(final Composite parent) {		
		final Action action = new Action("monitor", Action.AS_CHECK_BOX) {
			
			MonitorClipboard monitor =null;

			// Each check starts a fresh thread bound to this view. Unchecking only clears that
			// thread's flag, so it stops after its current sleep.
			public void run() {
			    			     
					if(this.isChecked())
					{
						if(monitor != null) {
							monitor = null;
						}
						
						monitor = new MonitorClipboard(MonitorClipboardView.this);
						monitor.start();
					}
					else
					{
						monitor.monitor = false;
					}
			}
		};

		final IToolBarManager toolbar = this.getViewSite().getActionBars().getToolBarManager();
		
		action.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin(
				SpeechPlugin.PLUGIN_ID, "icons/monitor.png"));
		toolbar.add(action);
	}

	public void setFocus() {
	}

	public void dispose() {
		disposed = true;
		super.dispose();
	}
}
