/*
 * Builds the three export preference pages on a plain shell against an in-memory PreferenceStore.
 * It clicks their buttons by label and then checks what MultiTypeTextSpeech reports as the export
 * format. click and scale walk the control tree depth first.
 */
package org.fensafen.xucker.rcp.speech.preferences;

import static org.junit.Assert.assertEquals;

import javax.sound.sampled.AudioFormat;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.fensafen.xucker.rcp.audio.AudioSetting;
import org.fensafen.xucker.rcp.speech.SpeechPlugin;
import org.fensafen.xucker.speech.multi.MultiTypeTextSpeech;
import org.junit.Test;

/** The export preference pages drive the format that MultiTypeTextSpeech writes. */
public class SpeechExportPreferencePagesTest {
	/**
	 * Every button in the subtree whose text matches exactly is selected and notified, so labels
	 * must be written with their exact spacing, as " 8 bit" is.
	 */
	static void click(Control control, String text) {
		if (control instanceof Button && text.equals(((Button) control).getText())) {
			((Button) control).setSelection(true);
			control.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
		} else if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				click(child, text);
			}
		}
	}

	/**
	 * Returns the first Scale found depth first, or null if there is none.
	 */
	static Scale scale(Control control) {
		if (control instanceof Scale) {
			return (Scale) control;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Scale s = scale(child);
				if (s != null) {
					return s;
				}
			}
		}
		return null;
	}

	@Test
	public void pagesSetTheExportFormat() {
		final PreferenceStore store = new PreferenceStore();
		// Constructed only for its effect and never kept. Its getPreferenceStore returns the
		// in-memory store that the pages and MultiTypeTextSpeech below are expected to use.
		new SpeechPlugin() {
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		};
		Shell shell = new Shell(Display.getDefault());
		try {
			FieldEditorPreferencePage export = new SpeechExportPreferencePage();
			export.createControl(shell);
			click(export.getControl(), "Vorbis OGG");
			export.performOk();
			assertEquals("ogg", store.getString("export.type"));

			FieldEditorPreferencePage wav = new SpeechExportWavPreferencePage();
			wav.createControl(shell);
			click(wav.getControl(), "22050 khz");
			click(wav.getControl(), " 8 bit");
			click(wav.getControl(), "Stereo");
			wav.performOk();
			// The OGG choice above left export.type as ogg, so it is set back to wave before the
			// PCM format is read.
			store.setValue("export.type", "wave");
			AudioFormat pcm = new MultiTypeTextSpeech().getExportPCMAudioFileFormat();
			assertEquals(22050f, pcm.getSampleRate(), 0f);
			assertEquals(8, pcm.getSampleSizeInBits());
			assertEquals(2, pcm.getChannels());
			// 8-bit samples are expected as unsigned PCM.
			assertEquals(AudioFormat.Encoding.PCM_UNSIGNED, pcm.getEncoding());

			FieldEditorPreferencePage ogg = new SpeechExportOggPreferencePage();
			ogg.createControl(shell);
			click(ogg.getControl(), "16000 khz");
			click(ogg.getControl(), "Mono");
			// The scale is set directly, with no event, and performOk must still store 80.
			scale(ogg.getControl()).setSelection(80);
			ogg.performOk();
			AudioSetting setting = new MultiTypeTextSpeech().getExportAudioSetting("ogg");
			assertEquals(16000, setting.getSamplerate());
			assertEquals(1, setting.getChannel());
			assertEquals(80, setting.getQuality());
		} finally {
			shell.dispose();
		}
	}
}
