/*
 * Switches the speech plugin between US, Japanese and combined modes when one of three contributed
 * actions runs. run reads the invoking action's ID and enables or disables the US and Japanese
 * players. It then installs a splitter on the shared speech object and records a language mode
 * number on the plugin. The Japanese branch reads the Japanese voice setting view from the active
 * page to choose its splitter, so that view must be open in the active window when that branch
 * runs. Both init methods only store the view or window handed in by the workbench.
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
import org.fensafen.xucker.rcp.speech.views.JapaneseVoiceSettingView;
import org.fensafen.xucker.rcp.speech.views.PlayTextView;
import org.fensafen.xucker.speech.multi.LineSplitter;
import org.fensafen.xucker.speech.multi.USJPSplitter;

/**
 * Viewに対するActionDelegate
 */
public class LanguageAction implements IViewActionDelegate,IWorkbenchWindowActionDelegate{

	private IViewPart view;
	
	/**
	 * Each ID is the class name plus a suffix, such as "...LanguageAction.US". run compares with
	 * equals, so the action IDs declared for this delegate must match these exactly.
	 */
	public static final String ID_US = LanguageAction.class.getName() + ".US";
	public static final String ID_JP = LanguageAction.class.getName() + ".JP";
	public static final String ID_JP_US = LanguageAction.class.getName() + ".JP_US";


	public LanguageAction() {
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

		PlayTextView view = (PlayTextView)PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow()
				.getActivePage()
				.findView(PlayTextView.VIEW_ID);
		
		JapaneseVoiceSettingView japaneseSetting = (JapaneseVoiceSettingView)PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow()
				.getActivePage()
				.findView(JapaneseVoiceSettingView.VIEW_ID);

		log.trace(action.getId());
		// An ID that matches none of the three constants leaves the players, the splitter and the
		// mode unchanged.
		if(action.getId().equals(ID_US)){
			SpeechPlugin.getDefault().getUsPlayer().setEnabled(true);
			SpeechPlugin.getDefault().getJpPlayer().setEnabled(false);
			// US-only mode splits input with the no-argument LineSplitter and sets mode 1.
			SpeechPlugin.getDefault().getSpeech().setSpliter(new LineSplitter());	
			SpeechPlugin.getDefault().setLanguageMode(1);

			
		}else if(action.getId().equals(ID_JP)){
			SpeechPlugin.getDefault().getUsPlayer().setEnabled(false);
			SpeechPlugin.getDefault().getJpPlayer().setEnabled(true);
			// When reading of US text is turned on, Japanese mode still uses the mixed splitter
			// even though the US player is disabled. Otherwise lines are split with the "jp"
			// LineSplitter.
			if(japaneseSetting.isReadUs()){
				SpeechPlugin.getDefault().getSpeech().setSpliter(new USJPSplitter());
			}else{
				SpeechPlugin.getDefault().getSpeech().setSpliter(new LineSplitter("jp"));
			}
			SpeechPlugin.getDefault().setLanguageMode(2);
			
		}else if(action.getId().equals(ID_JP_US)){
			// Both players stay enabled, the mixed splitter is used, and the mode is set to 0.
			SpeechPlugin.getDefault().getUsPlayer().setEnabled(true);
			SpeechPlugin.getDefault().getJpPlayer().setEnabled(true);
			SpeechPlugin.getDefault().getSpeech().setSpliter(new USJPSplitter());
			SpeechPlugin.getDefault().setLanguageMode(0);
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

	public static Log log = LogFactory.getLog(LanguageAction.class);
}
