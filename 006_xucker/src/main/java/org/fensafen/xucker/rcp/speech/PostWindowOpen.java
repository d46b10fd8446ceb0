/*
 * Wires the Japanese speech players once the workbench window is open. It builds a Gtalk player
 * from GtalkPlugin's directory and wraps it in a GtalkWelnovioJPPlayer, then tries to add a
 * WelnovioJP player. The same combined player goes to the plugin's speech object, the Japanese
 * voice setting view and SpeechPlugin. Because it reads SpeechPlugin.getSpeech(), the speech
 * object must be registered before postWindow runs.
 */
package org.fensafen.xucker.rcp.speech;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.ui.PlatformUI;
import org.fensafen.xucker.rcp.jpspeech.JPSpeechPlugin;
import org.fensafen.xucker.rcp.jpspeech.WelnovioJP;
import org.fensafen.xucker.rcp.speech.gtalk.Gtalk;
import org.fensafen.xucker.rcp.speech.views.JapaneseVoiceSettingView;
import org.fensafen.xucker.speech.multi.GtalkWelnovioJPPlayer;
import org.fensafen.xucker.speech.multi.GtalkPlayer;
import org.fensafen.xucker.speech.multi.WelnovioJPPlayer;
import org.fensafen.xucker.speech.multi.SenPronounceConverter;

import sytazo.GtalkPlugin;

public class PostWindowOpen {
	public static Log log = LogFactory.getLog(PostWindowOpen.class);
	public static void postWindow(){
		log.trace("start post");
		
	      // The view must be open on the active page, because jpView receives the combined player
	      // further down.
	      JapaneseVoiceSettingView jpView = (JapaneseVoiceSettingView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(JapaneseVoiceSettingView.VIEW_ID);

		GtalkPlayer gtalkPlayer = new GtalkPlayer();
		Gtalk gtalk = new Gtalk();
		gtalkPlayer.setGtalk(gtalk);
		gtalkPlayer.setGtalkBaseDir(GtalkPlugin.getDefault().getGtalkDirectory().getAbsolutePath());
		// The settings file is ssm.conf inside the Gtalk directory, joined with the platform
		// separator.
		gtalkPlayer.setGtalkSettringPath(GtalkPlugin.getDefault().getGtalkDirectory().getAbsolutePath() + File.separator + "ssm.conf");
		gtalkPlayer.setConvertPronounce(true);
		
		GtalkWelnovioJPPlayer multiPlayer = new GtalkWelnovioJPPlayer();
		multiPlayer.setGtalkPlayer(gtalkPlayer);
		
		// An Error during WelnovioJP setup is printed and swallowed. The multi player is still
		// registered, holding only the Gtalk player.
		try{
		WelnovioJPPlayer jpPlayer = new WelnovioJPPlayer();
		WelnovioJP mbrolajp = new WelnovioJP();
		jpPlayer.setWelnovioJP(mbrolajp);
		mbrolajp.setWelnovioPath(JPSpeechPlugin.getDefault().getMboraExecuteFile().getAbsolutePath());
		// The voice path is the Welnovio directory plus "/jp3/jp3".
		mbrolajp.setVoicePath(JPSpeechPlugin.getDefault().getMboraDirectory().getAbsolutePath() + "/jp3/jp3");
		
		jpPlayer.setPronounceConverter(new SenPronounceConverter());
		
		
		multiPlayer.setWelnovioJPPlayer(jpPlayer);
		}catch(Error e){
			e.printStackTrace();
		}
		
		// Registration comes after the try, so it runs whether or not the WelnovioJP player was
		// attached.
		SpeechPlugin.getDefault().getSpeech().addPlayer(multiPlayer);
		jpView.setGtalkWelnovioJPPlayer(multiPlayer);
		
		SpeechPlugin.getDefault().setJpPlayer(multiPlayer);
		
		log.trace("end post");
	}

}
