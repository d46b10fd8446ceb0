/*
 * Exports speech to WAV and Ogg files through MultiTypeTextSpeech.Write without a running
 * workbench. A class-level setup subclasses the two plug-ins so they return a local preference
 * store and the vorbis-tools folder, then fills the export preferences. It also gives the shared
 * static speech object one US voice player and a line splitter. Each test runs a Write
 * synchronously through run() and inspects the file or the listener events.
 */
package org.fensafen.xucker.speech.multi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.fensafen.xucker.rcp.speech.SpeechPlugin;
import org.fensafen.xucker.speech.VoiceControler;
import org.junit.BeforeClass;
import org.junit.Test;

import valmelix.ValmelixPlugin;

/**
 * Export of English text with FreeTTS kevin16, outside the workbench: the plug-ins hand their
 * preference store and the vorbis-tools folder (032_valmelix/vorbis-tools) as the workbench would.
 */
public class MultiTypeTextSpeechTest {
	static final PreferenceStore store = new PreferenceStore();
	static MultiTypeTextSpeech speech = new MultiTypeTextSpeech();

	@BeforeClass
	public static void plugins() {
		// The anonymous subclasses override only these lookups, and the store returned here is the
		// one filled below.
		new SpeechPlugin() {
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		};
		new ValmelixPlugin() {
			public File getVorbistoolsDirectory() {
				return new File("032_valmelix/vorbis-tools");
			}
			// Returns the base name unchanged, with no platform suffix added.
			public String getOSExecuteName(String base) {
				return base;
			}
		};
		store.setValue("export.type", "wave");
		// The wave settings decide the format checked in the first test: 16-bit, 11025 Hz, mono.
		store.setValue("export.wave.samplebit", 16);
		store.setValue("export.wave.samplerate", 11025);
		store.setValue("export.wave.channel", 1);
		store.setValue("export.ogg.quality", 50);
		store.setValue("export.ogg.samplerate", 44100);
		store.setValue("export.ogg.channel", 2);
		USVoiceControlPlayer us = new USVoiceControlPlayer();
		us.setVoice(VoiceControler.getInstance().getVoice());
		speech.addPlayer(us);
		speech.setSpliter(new LineSplitter());
	}

	@Test
	public void writesWaveWithThePreferenceFormat() throws Exception {
		File wav = File.createTempFile("speech", ".wav");
		new MultiTypeTextSpeech.Write(speech, wav, "Hello world.\nThis is a test.").run();
		AudioFileFormat format = AudioSystem.getAudioFileFormat(wav);
		// The sample rate and channel count must match the export preferences set in setup.
		assertEquals(11025f, format.getFormat().getSampleRate(), 0f);
		assertEquals(1, format.getFormat().getChannels());
		// two lines of speech: well over one second
		assertTrue(format.getFrameLength() > 11025);
		wav.delete();
	}

	@Test
	public void writesOggThroughOggenc() throws Exception {
		File ogg = File.createTempFile("speech", ".ogg");
		new MultiTypeTextSpeech.Write(speech, ogg, "Hello world.").run();
		byte[] head = new byte[4];
		FileInputStream in = new FileInputStream(ogg);
		in.read(head);
		in.close();
		// Every Ogg page starts with the capture pattern OggS, so the first four bytes show the
		// file was encoded as Ogg rather than left as WAV.
		assertEquals("OggS", new String(head, "US-ASCII"));
		ogg.delete();
	}

	@Test
	public void aWaveThatCannotBeWrittenEndsInACancel() throws Exception {
		List<String> events = new ArrayList<>();
		MultiTypeTextSpeechListener listener = new MultiTypeTextSpeechListener() {
			public void playStart() {
				events.add("start");
			}

			public void playFinish() {
				events.add("finish");
			}

			public void cancel() {
				events.add("cancel");
			}
		};
		speech.addMultiTypeSpeechListener(listener);
		try {
			// The folder does not exist, so writing the WAV fails.
			new MultiTypeTextSpeech.Write(speech, new File("/no/such/folder/speech.wav"), "Hello.").run();
		} finally {
			// The speech object is static and shared, so the listener is removed even if run
			// throws. Otherwise it would record events from later tests.
			speech.removeMultiTypeSpeechListener(listener);
		}
		// A failed write reports cancel after start and never reports finish.
		assertEquals("[start, cancel]", events.toString());
	}
}
