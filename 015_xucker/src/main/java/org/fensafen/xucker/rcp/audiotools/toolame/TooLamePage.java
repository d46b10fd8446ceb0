/*
 * Preference page for the workbench that lets the user pick the toolame executable. Its single
 * file field reads and writes the key "toolame_path" in the audio tools plugin's preference store,
 * which the constructor binds before the framework calls createFieldEditors.
 */
package org.fensafen.xucker.rcp.audiotools.toolame;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.fensafen.xucker.rcp.audiotools.AudioToolsPlugin;

public class TooLamePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage{

	public static final String P_PATH = "pathPreference";

	public static final String P_BOOLEAN = "booleanPreference";

	public static final String P_CHOICE = "choicePreference";

	public static final String P_STRING = "stringPreference";



	/**
	 * Creates the page and sets the plugin's
	 * preference store for this preference page.
	 */
	public TooLamePage() {
		super(GRID);
		// The store must be set here, before createFieldEditors runs, because the field editors
		// load and save their values through the page's store.
		setPreferenceStore(AudioToolsPlugin.getDefault().getPreferenceStore());
		setDescription("toolame mp2 encoder decoder");
		initializeDefaults();
	}

	/**
	 * Place for preference defaults; currently sets none.
	 */
	private void initializeDefaults() {
		getPreferenceStore();
	}

	protected void createFieldEditors(){

		FileFieldEditor fileField=new FileFieldEditor("toolame_path", "toolame path", getFieldEditorParent());
		fileField.setFileExtensions(new String[]{"toolame.exe"});

		addField( fileField );
		
	}

	
	public void init(IWorkbench workbench) {}
	
}
