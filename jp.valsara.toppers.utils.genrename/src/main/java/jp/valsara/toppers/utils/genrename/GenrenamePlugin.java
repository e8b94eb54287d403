/*
 * Eclipse UI plugin class that records itself as the shared instance when constructed and loads an
 * optional resource bundle for localized strings. Other classes reach it through getDefault for
 * the bundle id and the log, and getResourceString looks keys up through that shared instance.
 */
package jp.valsara.toppers.utils.genrename;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class GenrenamePlugin extends AbstractUIPlugin {
	//The shared instance.
	private static GenrenamePlugin plugin;
	//Resource bundle.
	private ResourceBundle resourceBundle;
	
	/**
	 * The constructor.
	 */
	public GenrenamePlugin() {
		super();
		// getDefault returns null until this constructor has run, so getResourceString and any
		// class reading the shared instance need the plugin constructed first.
		plugin = this;
		try {
			resourceBundle = ResourceBundle.getBundle("jp.valsara.toppers.utils.genrename.GenrenamePluginResources");
		} catch (MissingResourceException x) {
			// A missing bundle is tolerated; getResourceString then hands every key back
			// unchanged.
			resourceBundle = null;
		}
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static GenrenamePlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = GenrenamePlugin.getDefault().getResourceBundle();
		try {
			// With no bundle, or with no entry for the key, the key itself is the result, so the
			// caller always gets a non-null string for a non-null key.
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}
}
