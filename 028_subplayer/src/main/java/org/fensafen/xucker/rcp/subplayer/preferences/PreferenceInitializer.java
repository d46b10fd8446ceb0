/*
 * Registers default preference values that apply whenever a key has no explicit value. The
 * defaults cover the first layer's transparency, font and colors, and a background image inside
 * the plugin directory. They also set nine label colors, two timing numbers, and two translate URL
 * patterns that use a %text placeholder. Layer geometry defaults exist only for layers 1 and 2,
 * using the keys that SubplayerWorkbenchAdvisor writes on close.
 */
package org.fensafen.xucker.rcp.subplayer.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.fensafen.xucker.rcp.subplayer.SubplayerPlugin;

/**
 * Initialize default preference values.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

	public PreferenceInitializer() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		IPreferenceStore store = SubplayerPlugin.getDefault().getPreferenceStore();
		store.setDefault("subview.layer1_transparent", 200);
		FontData data = new FontData("MS UI Gothic", 28, SWT.NORMAL);
		PreferenceConverter.setDefault(store, "subview.layer1_font", data);
		// The path is built when the defaults are initialized, from the plugin's install directory
		// plus /bg/icecream.jpg.
		store.setDefault("subview.bgimage", new StringBuffer().append(SubplayerPlugin.toPluginDir(SubplayerPlugin.getDefault())).append("/bg/icecream.jpg").toString());
		PreferenceConverter.setDefault(store, "subview.layer1_bg_color", ColorConstants.gray.getRGB());
		PreferenceConverter.setDefault(store, "subview.layer1_fg_color", ColorConstants.black.getRGB());
        PreferenceConverter.setDefault(store, "subview.color_label1", ColorConstants.white.getRGB());
        PreferenceConverter.setDefault(store, "subview.color_label2", ColorConstants.red.getRGB());
        PreferenceConverter.setDefault(store, "subview.color_label3", ColorConstants.yellow.getRGB());
        PreferenceConverter.setDefault(store, "subview.color_label4", ColorConstants.green.getRGB());
        PreferenceConverter.setDefault(store, "subview.color_label5", ColorConstants.blue.getRGB());
        PreferenceConverter.setDefault(store, "subview.color_label6", ColorConstants.darkGray.getRGB());
        PreferenceConverter.setDefault(store, "subview.color_label7", ColorConstants.black.getRGB());
        PreferenceConverter.setDefault(store, "subview.color_label8", ColorConstants.cyan.getRGB());
        PreferenceConverter.setDefault(store, "subview.color_label9", ColorConstants.orange.getRGB());
        store.setDefault("subplay.extend", 250);
        store.setDefault("subplay.wait", 500);
        // The views replace every %text with the text URL-encoded as Shift_JIS, so each pattern
        // must keep that placeholder to carry the query.
        store.setDefault("subplay.translatetext", "http://www.excite.co.jp/world/english?before=%text");
        store.setDefault("subplay.translateword", "http://dictionary.goo.ne.jp/search.php?MT=%text");
        // Both layers sit at x 4 and are 700 wide. Layer 1 spans y 120 to 360 and layer 2 spans y
        // 320 to 560, so they overlap by 40 px.
        store.setDefault("subplay.layer_x_1", 4);
        store.setDefault("subplay.layer_x_2", 4);
        store.setDefault("subplay.layer_y_1", 120);
        store.setDefault("subplay.layer_y_2", 320);
        store.setDefault("subplay.layer_w_1", 700);
        store.setDefault("subplay.layer_w_2", 700);
        store.setDefault("subplay.layer_h_1", 240);
        store.setDefault("subplay.layer_h_2", 240);                
	}

}
