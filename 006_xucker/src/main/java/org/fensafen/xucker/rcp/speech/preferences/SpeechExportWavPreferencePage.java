/*
 * Preference page for wave export: sample rate, bits per sample and channel count, stored in the
 * speech plugin's preference store. It builds three radio groups whose stored values are numeric
 * strings. Rate values come from SpeechExportPreferencePage's RATE constants, which it shares with
 * the Ogg page, so both pages store rates in the same form.
 */
package org.fensafen.xucker.rcp.speech.preferences;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.fensafen.xucker.rcp.speech.SpeechPlugin;

public class SpeechExportWavPreferencePage
		extends FieldEditorPreferencePage
		implements IWorkbenchPreferencePage {

	public static final String EXPORT_WAVE_SAMPLEBIT ="export.wave.samplebit";
	public static final String EXPORT_WAVE_SAMPLERATE ="export.wave.samplerate";
	public static final String EXPORT_WAVE_CHANNEL ="export.wave.channel";


	public String getName() {
		// Returns "wave", the same string as SpeechExportPreferencePage.TYPE_WAVE.
		return "wave";
	}
	
	public SpeechExportWavPreferencePage() {
		super(GRID);
		setPreferenceStore(SpeechPlugin.getDefault().getPreferenceStore());
		setDescription(SpeechPlugin.getResourceString("export_wav_setting"));
		initializeDefaults();
	}

	private void initializeDefaults() {
		IPreferenceStore store = getPreferenceStore();
	}

	public void createFieldEditors() {
		// One column lists the eight rates, each stored as its decimal string, so choosing "8000
		// khz" stores "8000".
		addField(new RadioGroupFieldEditor(
				EXPORT_WAVE_SAMPLERATE,
				SpeechPlugin.getResourceString("samplerate"), 1,
				new String[][] { 
						{ "8000 khz" , ""+SpeechExportPreferencePage.RATE_8000 }, 
						{ "11025 khz", ""+SpeechExportPreferencePage.RATE_11025 }, 
						{ "12000 khz", ""+SpeechExportPreferencePage.RATE_12000 }, 
						{ "16000 khz", ""+SpeechExportPreferencePage.RATE_16000 }, 
						{ "22050 khz", ""+SpeechExportPreferencePage.RATE_22050 }, 
						{ "32000 khz", ""+SpeechExportPreferencePage.RATE_32000 }, 
						{ "44100 khz", ""+SpeechExportPreferencePage.RATE_44100 }, 
						{ "48000 khz", ""+SpeechExportPreferencePage.RATE_48000 }, 
					},
				getFieldEditorParent()));

		// Two columns; the stored bit depth is "16" or "8".
		addField(new RadioGroupFieldEditor(
				EXPORT_WAVE_SAMPLEBIT,
				SpeechPlugin.getResourceString("samplebit"), 2,
				new String[][] { 
						{ "16 bit" , "16" }, 
						{ " 8 bit", "8" }, 
					},
				getFieldEditorParent()));

		// Stereo stores "2" and mono stores "1", matching the channel values on the Ogg page.
		addField(new RadioGroupFieldEditor(
				EXPORT_WAVE_CHANNEL,
				SpeechPlugin.getResourceString("channel"), 2,
				new String[][] { 
						{ SpeechPlugin.getResourceString("stereo"), "2" }, 
						{ SpeechPlugin.getResourceString("monoral"),"1" }, 
					},
				getFieldEditorParent()));
	}

	public void init(IWorkbench workbench) {
	}

}
