/*
 * The rename plug-in class: it records itself as the shared instance when constructed, and
 * RenamePerformer and DefFindContentProvider reach the bundle id and the log through getDefault.
 */
package jp.valsara.toppers.utils.rename;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The main plugin class to be used in the desktop.
 */
public class RenamePlugin extends AbstractUIPlugin {
	//The shared instance.
	private static RenamePlugin plugin;

	/**
	 * The constructor.
	 */
	public RenamePlugin() {
		super();
		plugin = this;
	}

	/**
	 * Returns the shared instance.
	 */
	public static RenamePlugin getDefault() {
		return plugin;
	}
}
