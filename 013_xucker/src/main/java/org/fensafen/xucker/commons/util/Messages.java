/*
 * The bundle loads once when the class initializes. A missing key returns it between exclamation
 * marks, such as "!FileListTable.addfile!", instead of throwing.
 */
package org.fensafen.xucker.commons.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The labels of the shared widgets, from org/fensafen/xucker/commons/util/messages.properties.
 */
public class Messages {
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("org.fensafen.xucker.commons.util.messages");

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
