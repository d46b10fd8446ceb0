/*
 * The bundle loads once when the class initializes; a missing key comes back wrapped as "!key!",
 * so the gap shows in the widget rather than throwing.
 */
package org.fensafen.xucker.rcp.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Labels of the rcp.ui widgets, from messages.properties.
 */
public class Messages {
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("org.fensafen.xucker.rcp.ui.messages");

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
