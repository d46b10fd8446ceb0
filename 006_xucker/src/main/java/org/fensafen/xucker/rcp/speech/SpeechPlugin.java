/*
 * Bundle activator and shared state for the speech plug-in. The constructor stores the instance
 * for getDefault and loads the message bundle. start registers preference defaults for export and
 * voice settings. The speech object and the Japanese and English players are stored here by
 * SpeechWorkbenchAdvisor and PostWindowOpen when the window opens, and are null before that.
 */
package org.fensafen.xucker.rcp.speech;

import java.io.File;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.fensafen.xucker.speech.multi.MultiTypeTextPlayer;
import org.fensafen.xucker.speech.multi.MultiTypeTextSpeech;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class SpeechPlugin extends AbstractUIPlugin {
	public static String PLUGIN_ID = "org.fensafen.xucker.rcp.speech"; //$NON-NLS-1$
	public static Log log = LogFactory.getLog(SpeechPlugin.class);
	//The shared instance.
	private static SpeechPlugin plugin;
		//Resource bundle.
		private ResourceBundle resourceBundle;
	
	/**
	 * Null until SpeechWorkbenchAdvisor.postWindowOpen calls setSpeech.
	 */
	private MultiTypeTextSpeech speech;

	public MultiTypeTextPlayer getJpPlayer() {
		return jpPlayer;
	}

	public void setJpPlayer(MultiTypeTextPlayer player) {
		jpPlayer = player;
	}

	public MultiTypeTextPlayer getUsPlayer() {
		return usPlayer;
	}

	public void setUsPlayer(MultiTypeTextPlayer player) {
		usPlayer = player;
	}
	
	/**
	 * usPlayer is set from the voice setting view by the workbench advisor and jpPlayer by
	 * PostWindowOpen. Each stays null if its setup throws before the setter runs.
	 */
	private MultiTypeTextPlayer usPlayer;
	private MultiTypeTextPlayer jpPlayer;
	
	/**
	 * setLanguageMode stores any int without checking it against these three values.
	 */
	public static final int US_JP = 0;
	public static final int US = 1;
	public static final int JP = 2;
	
	/**
	 * Starts in the mixed US and Japanese mode.
	 */
	private int languageMode = US_JP;

	public int getLanguageMode() {
		return languageMode;
	}

	public void setLanguageMode(int i) {
		languageMode = i;
	}


	/**
	 * The constructor.
	 */
	public SpeechPlugin() {
		super();
		// The constructor runs before start, so getDefault works as soon as the activator has been
		// constructed.
		plugin = this;
		try {
			resourceBundle= ResourceBundle.getBundle("org.fensafen.xucker.rcp.speech.messages");
		} catch (MissingResourceException x) {
			// With a null bundle, getResourceString returns every key unchanged.
			resourceBundle = null;
		}
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		
		// Only defaults are set here; values the user has stored take precedence. AudioFileUtils
		// moves a format to the front of the dialog list when its name equals this value.
		getPreferenceStore().setDefault("export.type", "wave");
		File dir = new File(System.getProperty("user.home"));
		// The export directory default is registered only when this folder under the user's home
		// exists; otherwise the key gets no default.
		dir = new File(dir, "My Documents\\My Music");
		if(dir.exists()){
			getPreferenceStore().setDefault("export.directory", dir.getAbsolutePath());
		}
		getPreferenceStore().setDefault("export.wave.samplebit", 16);
		getPreferenceStore().setDefault("export.wave.samplerate", 11025);
		getPreferenceStore().setDefault("export.wave.channel", 1);

		getPreferenceStore().setDefault("export.ogg.quality", 50);
		getPreferenceStore().setDefault("export.ogg.samplerate", 44100);
		getPreferenceStore().setDefault("export.ogg.channel", 2);
		
		// Pitch, pitch range and duration defaults are kept per voice key for male01, male02 and
		// female01, each set to 1.0.
		getPreferenceStore().setDefault("male01.pitch", 1.0);
		getPreferenceStore().setDefault("male02.pitch", 1.0);		
		getPreferenceStore().setDefault("female01.pitch", 1.0);
		
		getPreferenceStore().setDefault("male01.pitch_range", 1.0);
		getPreferenceStore().setDefault("male02.pitch_range", 1.0);		
		getPreferenceStore().setDefault("female01.pitch_range", 1.0);

		getPreferenceStore().setDefault("male01.duration", 1.0);
		getPreferenceStore().setDefault("male02.duration", 1.0);		
		getPreferenceStore().setDefault("female01.duration", 1.0);
		
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static SpeechPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		// Calls getDefault, so this relies on the plugin having been constructed.
		ResourceBundle bundle= SpeechPlugin.getDefault().getResourceBundle();
		try {
			// Returns the key both when the bundle is absent and when the bundle lacks the key;
			// for example, a missing "quit" entry yields the text "quit".
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}
	
	/**
	 * 自然言語テキスト読み上げ処理。
	 * 
	 * プレイヤー型混合クラス。
	 */
	public MultiTypeTextSpeech getSpeech() {
		return speech;
	}

	/**
	 * 自然言語テキスト読み上げ処理。
	 * 
	 * プレイヤー型混合クラスを登録する。
	 * 
	 * @param speech
	 */
	public void setSpeech(MultiTypeTextSpeech speech) {
		this.speech = speech;
	}

}
