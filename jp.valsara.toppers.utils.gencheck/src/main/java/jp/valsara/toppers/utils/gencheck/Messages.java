/*
 * Looks up display strings by key in the messages resource bundle, which is loaded once when the
 * class initializes.
 */
package jp.valsara.toppers.utils.gencheck;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "jp.valsara.toppers.utils.gencheck.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key returns the key wrapped in '!', e.g. "!GenCheckBuilder.0!", instead of
            // throwing.
            return '!' + key + '!';
        }
    }
}
