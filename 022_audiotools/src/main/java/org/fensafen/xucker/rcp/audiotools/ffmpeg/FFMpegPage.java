/*
 * Preference page that edits the ffmpeg executable path and the default mp3, mp2 and ac3 bitrates.
 * The constructor binds it to the plugin's shared preference store and registers defaults there.
 * createFieldEditors then lays out one grid field editor per key, and those editors load from and
 * save to that store.
 */
package org.fensafen.xucker.rcp.audiotools.ffmpeg;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.fensafen.xucker.rcp.audiotools.AudioToolsPlugin;

public class FFMpegPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	/**
	 * Keys shared with any code that reads these defaults. Renaming one means values already saved
	 * under the old key are no longer read.
	 */
	public static final String MP3_DEFAULT_BITRATE = "mp3DefaultBitrate";
	public static final String AC3_DEFAULT_BITRATE = "ac3DefaultBitrate";
	public static final String MP2_DEFAULT_BITRATE = "mp2DefaultBitrate";

	public FFMpegPage() {
		super(GRID);
		// The store must be set before initializeDefaults runs, because that method fetches it
		// back through getPreferenceStore.
		this.setPreferenceStore(AudioToolsPlugin.getDefault().getPreferenceStore());
		setDescription("FFmpeg multimedia System.");
		
		initializeDefaults();
	}
	
	private void initializeDefaults() {
		IPreferenceStore store = getPreferenceStore();
		// setDefault only supplies the value used when nothing is stored, so a value the user
		// saves in the field takes precedence.
		store.setDefault(MP3_DEFAULT_BITRATE, 160);
		store.setDefault(MP2_DEFAULT_BITRATE, 160);
		store.setDefault(AC3_DEFAULT_BITRATE, 160);
	}

	@Override
	protected void createFieldEditors() {
		// The path key is a literal rather than a constant, so any reader must repeat
		// "ffmpeg_path" exactly.
		FileFieldEditor f = new FileFieldEditor("ffmpeg_path", "ffmpeg path", getFieldEditorParent());
		// Used as the browse dialog's filter, which narrows the choices to files with that exact
		// name.
		f.setFileExtensions(new String[]{"ffmpeg.exe"});
		addField(f);
		
		IntegerFieldEditor d_mp3 = new IntegerFieldEditor(MP3_DEFAULT_BITRATE, "mp3 default bitrate", getFieldEditorParent());
		addField(d_mp3);
		addField(new IntegerFieldEditor(MP2_DEFAULT_BITRATE, "mp2 default bitrate", getFieldEditorParent()));
		addField(new IntegerFieldEditor(AC3_DEFAULT_BITRATE, "ac3 default bitrate", getFieldEditorParent()));
	}

	public void init(IWorkbench workbench) {
	}
}
