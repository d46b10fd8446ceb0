/*
 * Top-level export preference page that sets the default export directory and whether export
 * writes Wave or Ogg. It registers the export type default in the speech plugin's store. The
 * sample-rate constants it declares are the values offered by the Ogg and wave pages.
 */
package org.fensafen.xucker.rcp.speech.preferences;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.fensafen.xucker.rcp.speech.SpeechPlugin;

public class SpeechExportPreferencePage
		extends FieldEditorPreferencePage
		implements IWorkbenchPreferencePage {

	public static final String EXPORT_DIRECTORY ="export.directory";
	public static final String EXPORT_TYPE = "export.type";
	public static final String TYPE_WAVE = "wave";
	public static final String TYPE_OGG = "ogg";

	/**
	 * Rates are in hertz. The Ogg and wave pages turn them into strings for radio values, so a
	 * stored rate reads back as text such as "22050".
	 */
	public static final int RATE_8000 = 8000;
	public static final int RATE_11025 = 11025;
	public static final int RATE_12000 = 12000;
	public static final int RATE_16000 = 16000;
	public static final int RATE_22050 = 22050;
	public static final int RATE_32000 = 32000;
	public static final int RATE_44100 = 44100;
	public static final int RATE_48000 = 48000;

	public SpeechExportPreferencePage() {
		super(GRID);
		setPreferenceStore(SpeechPlugin.getDefault().getPreferenceStore());
		setDescription(SpeechPlugin.getResourceString("export_audio_setting"));
		initializeDefaults();
	}

	private void initializeDefaults() {
		IPreferenceStore store = getPreferenceStore();
		// Only the type gets a default, "wave"; no default is registered here for the directory
		// key.
		store.setDefault(EXPORT_TYPE, TYPE_WAVE);
	}

	public void createFieldEditors() {
		addField(
				new DirectoryFieldEditor(
						EXPORT_DIRECTORY,
						SpeechPlugin.getResourceString("default_export_directory"),
						getFieldEditorParent()));

		// The stored string is exactly TYPE_WAVE or TYPE_OGG, "wave" or "ogg", laid out in two
		// columns.
		addField(
				new RadioGroupFieldEditor(
						EXPORT_TYPE,
						SpeechPlugin.getResourceString("export_format"),
						2, //columns
						new String[][] { { "Wave (PCM)", TYPE_WAVE }, { "Vorbis OGG",TYPE_OGG }, },
						getFieldEditorParent()));
	}

	public void init(IWorkbench workbench) {
	}

}
