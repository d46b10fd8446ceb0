/*
 * Registers default values in the subplayer plugin's preference store for the view layer's
 * transparency, font and colours, nine label colours and the two playback timing values. A default
 * applies only to keys the user has not saved, so changing a value here affects only unset keys.
 * Most keys come from constants on SubViewPage and SubPlayPage. The label colour keys are literal
 * strings here, so any code that reads them must spell them exactly the same way.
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
 * Class used to initialize default preference values.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		IPreferenceStore store = SubplayerPlugin.getDefault().getPreferenceStore();
		// The slider editor on SubViewPage shows this default of 200 under the same key until the
		// user saves another value.
		store.setDefault(SubViewPage.LAYER1_TRANSPARENT, 200);
		FontData tt = new FontData("MS UI Gothic", 28, SWT.NORMAL);
		PreferenceConverter.setDefault(store, SubViewPage.LAYER1_FONT, tt);
		// Colour defaults are stored as RGB values taken from draw2d's ColorConstants, so the
		// store never holds live Color objects.
		PreferenceConverter.setDefault(store, SubViewPage.LAYER1_BGCOLOR, ColorConstants.gray.getRGB());
		PreferenceConverter.setDefault(store, SubViewPage.LAYER1_FGCOLOR, ColorConstants.black.getRGB());

		//ラベルの色
		PreferenceConverter.setDefault(store, "subview.color_label1", ColorConstants.white.getRGB());
		// Together with label1 above, the keys label1 to label9 each get a default colour, and
		// they differ only by their trailing number.
		PreferenceConverter.setDefault(store, "subview.color_label2", ColorConstants.red.getRGB());
		PreferenceConverter.setDefault(store, "subview.color_label3", ColorConstants.yellow.getRGB());
		PreferenceConverter.setDefault(store, "subview.color_label4", ColorConstants.green.getRGB());
		PreferenceConverter.setDefault(store, "subview.color_label5", ColorConstants.blue.getRGB());
		PreferenceConverter.setDefault(store, "subview.color_label6", ColorConstants.darkGray.getRGB());
		PreferenceConverter.setDefault(store, "subview.color_label7", ColorConstants.black.getRGB());
		PreferenceConverter.setDefault(store, "subview.color_label8", ColorConstants.cyan.getRGB());
		PreferenceConverter.setDefault(store, "subview.color_label9", ColorConstants.orange.getRGB());
		
		//字幕再生時の単位時間リピート
		store.setDefault(SubPlayPage.SUBPLAY_EXTEND, 250);
		// SUBPLAY_EXTEND above defaults to 250 and SUBPLAY_WAIT here to 500; both are plain
		// integers edited by SubPlayPage.
		store.setDefault(SubPlayPage.SUBPLAY_WAIT, 500);
	}
}
