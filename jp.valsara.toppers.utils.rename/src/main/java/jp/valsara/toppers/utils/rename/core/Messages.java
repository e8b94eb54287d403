/*
 * Looks up the core package's messages in a resource bundle that is loaded once, when the class is
 * first used.
 */
package jp.valsara.toppers.utils.rename.core;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "jp.valsara.toppers.utils.rename.core.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key does not throw; it returns the key between exclamation marks, e.g.
			// "!RenamePerformer.FailedToRename!".
			return '!' + key + '!';
		}
	}
}
