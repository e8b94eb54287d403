/*
 * Looks up the popup.actions package's UI strings in a bundle loaded once. A missing key returns
 * "!key!", so the UI shows the key instead of failing.
 */
package jp.valsara.toppers.utils.rename.popup.actions;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * メッセージ解析
 */
public class Messages {
	private static final String BUNDLE_NAME = "jp.valsara.toppers.utils.rename.popup.actions.messages"; //$NON-NLS-1$

	/**
	 * If the bundle itself is missing, getBundle throws during class initialization, and the first
	 * use of Messages fails.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * 変数をもとに指定された言語の文字列を返します。
	 * 
	 * @param key メッセージ名
	 * @return 文字列
	 */
	public static String getString(final String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
