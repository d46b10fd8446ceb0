/*
 * Preference page for the view layer's display: transparency, text colour, text font, layer colour
 * and a background image file, each shown as a field editor in a grid bound to the subplayer
 * plugin's preference store. The key constants declared here are shared with the preference
 * initializer, which gives defaults to the first four keys; BGIMAGE gets no default there.
 */
package org.fensafen.xucker.rcp.subplayer.preferences;

import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.jface.preference.FontFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.fensafen.xucker.rcp.subplayer.SubplayerPlugin;
import org.fensafen.xucker.rcp.ui.SliderFieldEditor;

public class SubViewPage
	extends FieldEditorPreferencePage
	implements IWorkbenchPreferencePage {
	//レイヤー１の透過具合
	public static final String LAYER1_TRANSPARENT = "subview.layer1_transparent";
	//レイヤー１の色
	public static final String LAYER1_BGCOLOR = "subview.layer1_bg_color";
	//レイヤー１の文字色
	public static final String LAYER1_FGCOLOR = "subview.layer1_fg_color";
	//レイヤー１のフォント
	public static final String LAYER1_FONT = "subview.layer1_font";
	//背景イメージ
	public static final String BGIMAGE = "subview.bgimage";
	public static final int defaultJpegQuality = 50;
	
	public SubViewPage() {
		super(GRID);
		// The store is set in the constructor so that it is in place before the page's contents
		// and field editors are created, since the editors read and write through it.
		setPreferenceStore(SubplayerPlugin.getDefault().getPreferenceStore());
		setDescription("SubView Setting");
		initializeDefaults();
	}
	private void initializeDefaults() {
		getPreferenceStore();
	}
	protected void createFieldEditors() {
		// The three trailing numbers are passed to SliderFieldEditor unchanged; until the user
		// saves a value, the slider starts from the initializer's default of 200.
		FieldEditor f = new SliderFieldEditor(LAYER1_TRANSPARENT, "Layer Transparent", getFieldEditorParent(), 32, 255, 64);
		addField(f);
		addField(new ColorFieldEditor(LAYER1_FGCOLOR, "Text Color", getFieldEditorParent()));
		addField(new FontFieldEditor(LAYER1_FONT, "Text Font", getFieldEditorParent()));
		addField(new ColorFieldEditor(LAYER1_BGCOLOR, "Layer Color", getFieldEditorParent()));
		// The initializer registers no default for BGIMAGE, so this field has nothing to fall back
		// on until a file is chosen.
		addField(new FileFieldEditor(BGIMAGE, "BackgroundImage", getFieldEditorParent()));
	}
	
	public void init(IWorkbench workbench) {
	}
}
