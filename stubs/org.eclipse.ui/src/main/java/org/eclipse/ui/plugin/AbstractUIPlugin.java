/*
 * Stand-in for the workbench's AbstractUIPlugin: a plain Plugin, which gives the plug-in classes
 * their bundle and log.
 */
package org.eclipse.ui.plugin;

import org.eclipse.core.runtime.Plugin;

public abstract class AbstractUIPlugin extends Plugin {
}
