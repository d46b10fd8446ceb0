/*
 * Preference page that edits the two integer playback settings, extend time and wait time, as a
 * grid of integer fields bound to the subplayer plugin's preference store. Their defaults of 250
 * and 500 come from the preference initializer.
 */
package org.fensafen.xucker.rcp.subplayer.preferences;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.fensafen.xucker.rcp.subplayer.SubplayerPlugin;

public class SubPlayPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	//再生時間を拡張
	public static final String SUBPLAY_EXTEND = "subplay.extend";
	//再生待ち
	public static final String SUBPLAY_WAIT = "subplay.wait";
	public SubPlayPage() {
		super(GRID);
		// The store is set in the constructor so that it is in place before the page's contents
		// and field editors are created, since the editors load and save through it.
		setPreferenceStore(SubplayerPlugin.getDefault().getPreferenceStore());
		setDescription("SubView Setting");
		initializeDefaults();
	}
	private void initializeDefaults() {
		getPreferenceStore();
	}
	protected void createFieldEditors() {
		// IntegerFieldEditor accepts only whole-number input, which matches the integer defaults
		// set for both keys.
		addField(new IntegerFieldEditor(SUBPLAY_EXTEND, "extend time", getFieldEditorParent()));
		addField(new IntegerFieldEditor(SUBPLAY_WAIT, "wait time", getFieldEditorParent()));
	}
	
	public void init(IWorkbench workbench) {
	}
}
