/*
 * Looks up the subtitle player's menu strings in the org.fensafen.xucker.rcp.subplayer.messages
 * bundle, which is loaded once when the class initialises; a key the bundle lacks comes back
 * marked rather than failing.
 */
package org.fensafen.xucker.rcp.subplayer;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The menu labels of the subtitle player, from org/fensafen/xucker/rcp/subplayer/messages.properties.
 */
public class Messages {
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("org.fensafen.xucker.rcp.subplayer.messages");

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key such as "play" yields "!play!", so an absent entry shows up in the
			// menu instead of throwing.
			return '!' + key + '!';
		}
	}
}
