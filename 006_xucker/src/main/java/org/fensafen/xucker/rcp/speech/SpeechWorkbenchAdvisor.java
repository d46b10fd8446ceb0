/*
 * Configures the speech application's workbench: the initial perspective, the window chrome, the
 * menus, and the wiring of the speech engine once the window is open. postWindowOpen builds a
 * MultiTypeTextSpeech, attaches the play view's listener and the English player, and registers the
 * speech object with SpeechPlugin. Only then does it call PostWindowOpen.postWindow, which adds
 * the Japanese player to that same registered object. fillActionBars builds the menus when the
 * menu bar flag is set, looking up labels through SpeechPlugin.getResourceString.
 */
package org.fensafen.xucker.rcp.speech;

import AllaNia.AllaNiaPlugin;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.fensafen.xucker.rcp.speech.actions.LanguageAction;
import org.fensafen.xucker.rcp.speech.views.PlayTextView;
import org.fensafen.xucker.rcp.speech.views.VoiceSettingView;
import org.fensafen.xucker.speech.multi.MultiTypeTextSpeech;
import org.fensafen.xucker.speech.multi.USJPSplitter;

public class SpeechWorkbenchAdvisor extends WorkbenchAdvisor {
	/**
	 * EnableEditorAreaPerspective also lists this id as a perspective shortcut.
	 */
	public static final String defaultPerspective = "org.fensafen.xucker.rcp.speech.exportaudio";
	public static Log log = LogFactory.getLog(SpeechWorkbenchAdvisor.class);
	public void initialize(IWorkbenchConfigurer configurer) {
		super.initialize(configurer);
	}

	public String getInitialWindowPerspectiveId() {
		return defaultPerspective;
	}

	public void preWindowOpen(IWorkbenchWindowConfigurer configurer) {
		super.preWindowOpen(configurer);
		// The window opens at 660 by 620 pixels, with no cool bar but with the status line,
		// perspective bar and menu bar shown.
		configurer.setInitialSize(new Point(660, 620));
		
		configurer.setShowCoolBar(false);
		configurer.setShowStatusLine(true);

		configurer.setShowPerspectiveBar(true);
		configurer.setShowMenuBar(true);
		
		log.trace("start getStringTagger");
		// The returned tagger is discarded; only the call matters, and it runs before the window
		// opens.
		AllaNiaPlugin.getDefault().getStringTagger();
		log.trace("end getStringTagger");
		
	}
	
	public void postWindowOpen(IWorkbenchWindowConfigurer configurer){
		log.trace("start postWindowOpen");
	      // The cast and setFocus assume the play view is open on the active page of the initial
	      // perspective; if it is not, findView gives null here.
	      PlayTextView playTextView = (PlayTextView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(PlayTextView.VIEW_ID);
	      log.trace("playTextView:"+playTextView);
	      playTextView.setFocus();
		
		((PlayTextView)playTextView).setActionEnabled(false,"org.fensafen.xucker.rcp.speech.actions.PlayerAction.stop");
		
		//languageActionに反映
		playTextView.setSelection(LanguageAction.ID_JP_US);
		
		log.trace("call MultiTypeTextSpeech");
		MultiTypeTextSpeech speech = new MultiTypeTextSpeech();
		// The speech object reports to the play view through this listener.
		speech.addMultiTypeSpeechListener(playTextView.getSpeechListener());
		
		log.trace("call voiceSettingView");
		// Only Errors are caught. If the voice setting lookup fails this way, the speech object
		// still gets its splitter and is registered, just without the English player, and
		// SpeechPlugin's usPlayer stays null.
		try{
		VoiceSettingView voiceSettingView = (VoiceSettingView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(VoiceSettingView.VIEW_ID);
		speech.addPlayer(voiceSettingView.getUsPlayer());
		SpeechPlugin.getDefault().setUsPlayer(voiceSettingView.getUsPlayer());
		}catch(Error e){
			e.printStackTrace();
		}
		
		speech.setSpliter(new USJPSplitter());
		
		// This must come before postWindow, which fetches this object through
		// SpeechPlugin.getSpeech() to add the Japanese player.
		SpeechPlugin.getDefault().setSpeech(speech);
		try{
			log.trace("call postWindowOpen");
			// Errors from the Japanese setup are printed and ignored, so the part listener below
			// is still registered.
			PostWindowOpen.postWindow();
		}catch(Error e){
			e.printStackTrace();
		}
		
		// The active page is cast to IPartService to register the listener. Every MyPartListener2
		// callback has an empty body, so no part event has any effect.
		IPartService partSvc = (IPartService) configurer.getWindow().getActivePage();
		MyPartListener2  listener = new MyPartListener2 ();
		partSvc.addPartListener(listener);
	}

	public class MyPartListener2 implements IPartListener2{

		public void partActivated(IWorkbenchPartReference partRef) {
			
		}

		public void partBroughtToTop(IWorkbenchPartReference partRef) {
			
		}

		public void partClosed(IWorkbenchPartReference partRef) {
			
		}

		public void partDeactivated(IWorkbenchPartReference partRef) {
			
		}

		public void partOpened(IWorkbenchPartReference partRef) {
			
		}

		public void partHidden(IWorkbenchPartReference partRef) {
			
		}

		public void partVisible(IWorkbenchPartReference partRef) {
			
		}

		public void partInputChanged(IWorkbenchPartReference partRef) {
			
		}

	}

	public void fillActionBars(IWorkbenchWindow window,
			IActionBarConfigurer configurer, int flags) {
		super.fillActionBars(window, configurer, flags);
		// After the superclass has handled the call, the menu bar is filled only when the
		// FILL_MENU_BAR bit is set in flags.
		if ((flags & FILL_MENU_BAR) != 0) {
			fillMenuBar(window, configurer);
		}
	}

	/**
	 * Create the main menu bar.
	 */
	private void fillMenuBar(IWorkbenchWindow window, IActionBarConfigurer configurer) {
		// Menus appear in the order they are added: File, Text Style, Window, Help.
		IMenuManager menuBar = configurer.getMenuManager();
		
		menuBar.add(createFileMenu(window));
		menuBar.add(createTextStyleMenu(window));
		menuBar.add(createWindowMenu(window));
		menuBar.add(createHelpMenu(window));
	}
	
	private MenuManager createControlMenu(IWorkbenchWindow window) {
		MenuManager menu = new MenuManager(SpeechPlugin.getResourceString("control"), "control");
		
		menu.add(new GroupMarker("controlStart"));
		menu.add(new GroupMarker("controlEnd"));
		return menu;
	}

	private MenuManager createTextStyleMenu(IWorkbenchWindow window) {
		// Contributions can target the start_style and end_style markers or MB_ADDITIONS between
		// them; the menu has no items of its own.
		MenuManager menu = new MenuManager(SpeechPlugin.getResourceString("text_style"), "text_style");
		
		menu.add(new GroupMarker("start_style"));
		menu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		menu.add(new GroupMarker("end_style"));
		return menu;
	}

	private MenuManager createHelpMenu(IWorkbenchWindow window) {
		// The help menu uses the id "myhelp" and places About after its contribution groups.
		MenuManager menu = new MenuManager(SpeechPlugin.getResourceString("help"), "myhelp");

		menu.add(new GroupMarker("helpStart"));
		menu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		menu.add(new GroupMarker("helpEnd"));
		menu.add(ActionFactory.ABOUT.create(window));
		return menu;
	}

	private MenuManager createWindowMenu(IWorkbenchWindow window) {
		// Uses the standard window menu id and places the Preferences action after the additions
		// group.
		MenuManager menu = new MenuManager(SpeechPlugin.getResourceString("window"), IWorkbenchActionConstants.M_WINDOW);

		menu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		menu.add(ActionFactory.PREFERENCES.create(window));
		return menu;
	}


	private MenuManager createFileMenu(IWorkbenchWindow window) {
		MenuManager menu = new MenuManager(SpeechPlugin.getResourceString("file"), IWorkbenchActionConstants.M_FILE);
		IWorkbenchAction action = ActionFactory.QUIT.create(window);
		// The Quit label comes from the "quit" resource key and falls back to the key itself when
		// that entry is missing.
		action.setText(SpeechPlugin.getResourceString("quit"));
		menu.add(action);
		
		return menu;
	}

}
