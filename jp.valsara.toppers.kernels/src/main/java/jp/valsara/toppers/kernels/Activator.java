/*
 * The kernels plug-in class: it records itself as the shared instance when constructed, and
 * SampleFileGenerator reaches the bundle id and the log through getDefault.
 */
package jp.valsara.toppers.kernels;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The main plugin class to be used in the desktop.
 */
public class Activator extends AbstractUIPlugin {
	//The shared instance.
	private static Activator plugin;

	/**
	 * The constructor.
	 */
	public Activator() {
		super();
		plugin = this;
	}

	/**
	 * Returns the shared instance.
	 */
	public static Activator getDefault() {
		return plugin;
	}
}
