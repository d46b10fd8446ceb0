/*
 * Preference page that edits the MEDIAINFO_PATH key in the plugin's preference store through a
 * file chooser.
 */
package org.fensafen.xucker.rcp.mediainfo;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class MediaInfoPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage{

	/** key value. */
	public static final String MEDIAINFO_PATH = "mediainfo_path";
	public static final String DEFAULT_MEDIAINFO_EXE = "MediaInfo_Cmd_Win32/MediaInfo.exe";

	public MediaInfoPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
		// This calls MediaInfoRcpPlugin.getDefault(), so the plugin instance must already exist
		// when the page is built.
		setPreferenceStore(MediaInfoRcpPlugin.getDefault().getPreferenceStore());
		setDescription("mediainfo setting.");
		this.initializeDefaults();
	}

	private void initializeDefaults() {
	}

	/**
	 * {@inheritDoc}
	 */
	public void createFieldEditors() {
		FileFieldEditor editor = new FileFieldEditor(MEDIAINFO_PATH, "mediainfo path", getFieldEditorParent());
		// The chooser's filter is the file name itself rather than a wildcard pattern.
		editor.setFileExtensions(new String[]{"MediaInfo.exe"});
		addField(editor);
	}
	/**
	 * {@inheritDoc}
	 */
	public void init(IWorkbench workbench) {
	}

}
