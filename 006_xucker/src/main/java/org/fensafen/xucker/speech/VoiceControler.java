/*
 * A lazily created singleton that owns the FreeTTS Voice used for speech. changeVoice releases the
 * current voice, looks the new one up by name in the Mbrola or Kevin voice directory, allocates it
 * and records its pitch, pitch range, pitch shift and duration stretch as defaults. getInstance
 * creates the controller with the KEVIN16 voice on first use.
 */
package org.fensafen.xucker.speech;

import com.sun.speech.freetts.Voice;
import com.sun.speech.freetts.audio.AudioPlayer;
import com.sun.speech.freetts.en.us.cmu_us_kal.KevinVoiceDirectory;

import de.dfki.lt.freetts.en.us.MbrolaVoiceDirectory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VoiceControler {
	public static Log log = LogFactory.getLog(VoiceControler.class);
	public static VoiceControler instance;

	private Voice voice;
	private AudioPlayer prePlayer;
	private VoiceControlerListener listener;
	/**
	 * The four default fields hold the values read from the most recently loaded voice by
	 * setDefault, so callers can read the starting settings after changing them.
	 */
	private float defaultPitch;
	private float defaultPitchRange;
	private float defaultPitchShift;
	private float defaultDurationStretch;
	public final static String WELNOVIO_US1 = "welnovio_us1";
	public final static String WELNOVIO_US2 = "welnovio_us2";
	public final static String WELNOVIO_US3 = "welnovio_us3";
	public final static String KEVIN16 = "kevin16";
	public final static String KEVIN = "kevin";
	
	/**
	 * Starts false. It must be set to true before changeVoice is given a WELNOVIO name, or that
	 * name cannot resolve.
	 */
	private boolean availeWelnovio;

	public boolean isAvaileWelnovio() {
		return availeWelnovio;
	}

	public void setAvaileWelnovio(boolean availeWelnovio) {
		this.availeWelnovio = availeWelnovio;
	}

	private VoicePlayer voicePlayer;

	Thread thread;

	/**
	 * The first call loads and allocates KEVIN16 and throws RuntimeException if that voice is not
	 * found.
	 */
	public static VoiceControler getInstance() {
		if (instance == null) {
			instance = new VoiceControler();
		}
		return instance;
	}

	/**
	 * changeVoice already calls setDefault, so the setDefault call here records the same values
	 * again.
	 */
	private VoiceControler(String name) {
		changeVoice(name);
		setDefault(voice);
		voicePlayer = new VoicePlayer();
	}

	/**
	 * The old voice is released before the lookup, so an unknown name leaves the controller with
	 * no voice and throws. Only the three WELNOVIO names and KEVIN16 are looked up; any other
	 * name, KEVIN included, throws. If several voices match, the last one wins.
	 */
	public void changeVoice(String name) {
		if (this.voice != null) {
			this.voice.deallocate();
			this.voice = null;
		}

		if (name.equals(VoiceControler.WELNOVIO_US1)
				|| name.equals(VoiceControler.WELNOVIO_US2)
				|| name.equals(VoiceControler.WELNOVIO_US3)) {
			// WELNOVIO names resolve only when availeWelnovio is true. Otherwise they fall through to
			// the exception below.
			if (this.availeWelnovio) {
				MbrolaVoiceDirectory welnovioVoiceDirectory = new MbrolaVoiceDirectory();
				Voice[] voices = welnovioVoiceDirectory.getVoices();
				for (int i = 0; i < voices.length; i++) {
					if (voices[i].getName().equals(name)) {
						voice = voices[i];
					}
				}
			}
		} else if (name.equals(VoiceControler.KEVIN16)) {
			KevinVoiceDirectory welnovioVoiceDirectory = new KevinVoiceDirectory();
			Voice[] voices = welnovioVoiceDirectory.getVoices();
			for (int i = 0; i < voices.length; i++) {
				if (voices[i].getName().equals(name)) {
					voice = voices[i];
				}
			}
		}

		if (voice == null) {
			throw new RuntimeException("voice not found");
		}

		// The voice is allocated before its defaults are read.
		voice.allocate();
		setDefault(voice);
	}

	public void setDefault(Voice voice) {
		this.defaultPitch = voice.getPitch();
		this.defaultDurationStretch = voice.getDurationStretch();
		this.defaultPitchRange = voice.getPitchRange();
		this.defaultPitchShift = voice.getPitchShift();
	}

	private VoiceControler() {
		this(VoiceControler.KEVIN16);

	}

	/**
	 * Releases the voice but keeps the reference, so getVoice still returns it afterwards.
	 */
	public void dispose() {
		if (voice != null) {
			voice.deallocate();
		}
	}

	public VoiceControlerListener getListener() {
		return this.listener;
	}

	public void setListener(VoiceControlerListener listener) {
		this.listener = listener;
	}

	public Voice getVoice() {
		return voice;
	}

	/**
	 * Replaces the voice without allocating it or updating the defaults.
	 */
	public void setVoice(Voice voice) {
		this.voice = voice;
	}

	public float getDefaultPitch() {
		return defaultPitch;
	}

	public float getDefaultDurationStretch() {
		return defaultDurationStretch;
	}

	public float getDefaultPitchShift() {
		return defaultPitchShift;
	}

	public float getDefaultPitchRange() {
		return defaultPitchRange;
	}

}
