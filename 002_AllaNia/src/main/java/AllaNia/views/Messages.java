/*
 * Looks up view label strings in the AllaNia.views.messages bundle, which is loaded once when the
 * class initialises; a key the bundle lacks comes back wrapped in exclamation marks.
 */
package AllaNia.views;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The view's labels, from messages.properties beside this class.
 */
public class Messages {
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("AllaNia.views.messages");

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key such as "title" yields "!title!", so an absent entry shows up on
			// screen instead of throwing.
			return '!' + key + '!';
		}
	}
}
