/*
 * Looks up message strings for the internal package from a bundle loaded once at class
 * initialization.
 */
package jp.valsara.toppers.utils.genrename.internal;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "jp.valsara.toppers.utils.genrename.internal.messages";
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	private Messages() {}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// An unknown key comes back wrapped in exclamation marks, e.g. "X" gives "!X!".
			return '!' + key + '!';
		}
	}
}
