/*
 * Preference page for Ogg export settings: sample rate, a quality value and channel count, all
 * held in the speech plugin's preference store. The constructor binds the store and registers
 * defaults before the workbench asks for field editors, so each editor can load or restore a
 * default. Sample-rate values come from SpeechExportPreferencePage's RATE constants, which the
 * wave page also uses.
 */
package org.fensafen.xucker.rcp.speech.preferences;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.fensafen.xucker.rcp.speech.SpeechPlugin;
import org.fensafen.xucker.rcp.ui.SliderFieldEditor;

public class SpeechExportOggPreferencePage
		extends FieldEditorPreferencePage
		implements IWorkbenchPreferencePage {

	public static final String EXPORT_OGG_QUALITY ="export.ogg.quality";
	public static final String EXPORT_OGG_SAMPLERATE ="export.ogg.samplerate";
	public static final String EXPORT_OGG_CHANNEL ="export.ogg.channel";


	public String getName() {
		// Returns "ogg", the same string as SpeechExportPreferencePage.TYPE_OGG.
		return "ogg";
	}
	
	public SpeechExportOggPreferencePage() {
		super(GRID);
		setPreferenceStore(SpeechPlugin.getDefault().getPreferenceStore());
		setDescription(SpeechPlugin.getResourceString("export_ogg_setting"));
		initializeDefaults();
	}

	private void initializeDefaults() {
		IPreferenceStore store = getPreferenceStore();
		// Defaults are quality 50, rate 44100 and two channels.
		store.setDefault(EXPORT_OGG_QUALITY, 50);
		store.setDefault(EXPORT_OGG_SAMPLERATE, SpeechExportPreferencePage.RATE_44100);
		store.setDefault(EXPORT_OGG_CHANNEL, 2);
	}

	public void createFieldEditors() {
		// One column lists the eight rates. The stored value is the rate as a decimal string, so
		// choosing "44100 khz" stores "44100".
		addField(new RadioGroupFieldEditor(
				EXPORT_OGG_SAMPLERATE,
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

		// The quality editor is built with the numbers 1, 100 and 50, and the default of 50
		// registered above lies within 1 to 100.
		addField(new SliderFieldEditor(
				EXPORT_OGG_QUALITY,
				SpeechPlugin.getResourceString("quality"), 
				getFieldEditorParent(),1,100,50));
		// Two columns hold stereo and mono. The stored value is the channel count as a string, "2"
		// or "1".
		addField(new RadioGroupFieldEditor(
				EXPORT_OGG_CHANNEL,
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
