/*
 * Preference page with two text fields that edit the word and text URL patterns in the plugin's
 * preference store. The field editors load their values from that store and write back on OK.
 * TEXT_PATTERN is the placeholder that TranslateView and WebDictionaryView substitute.
 */
package org.fensafen.xucker.rcp.subplayer.preferences;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.fensafen.xucker.rcp.subplayer.SubplayerPlugin;

public class WebTranslatePage extends FieldEditorPreferencePage implements
        IWorkbenchPreferencePage{

    public static final String TRANSLATE_WORD="subplay.translateword"; 
    public static final String TRANSLATE_TEXT="subplay.translatetext"; 
    public static final String TEXT_PATTERN="%text";
    public WebTranslatePage() {
        super(FLAT);
        
        IPreferenceStore store = SubplayerPlugin.getDefault().getPreferenceStore();
        // The plugin store is set in the constructor, before createFieldEditors runs, so the
        // editors bind to the keys that PreferenceInitializer and the views use.
        this.setPreferenceStore(store);
        this.setDescription("SubView Setting");
        
        
        initializeDefaults();
 
    }
 
    private void initializeDefaults() {
        getPreferenceStore();
    }
    
    protected void createFieldEditors() {
    	    	    	
        
        // Both editors share the parent from getFieldEditorParent, which the FLAT style lays out
        // as plain rows.
        addField(new StringFieldEditor(
                TRANSLATE_WORD, 
                "web translate word url pattern", 
                getFieldEditorParent()));
        
        addField(new StringFieldEditor(
                TRANSLATE_TEXT, 
                "web translate text url pattern", 
                getFieldEditorParent()));

    }

    public void init(IWorkbench workbench) {
    }
}
