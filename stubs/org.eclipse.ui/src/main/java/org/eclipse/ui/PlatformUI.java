/*
 * Stand-in for the workbench's PlatformUI: getWorkbench() gives a workbench whose shared images
 * are blank 16x16 placeholders, one per key, made on the current display.
 */
package org.eclipse.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public final class PlatformUI {
	private static final Map<String, Image> images = new HashMap<>();

	private static final IWorkbench workbench = () -> key -> images.computeIfAbsent(key,
			k -> new Image(Display.getCurrent(), 16, 16));

	private PlatformUI() {
	}

	public static IWorkbench getWorkbench() {
		return workbench;
	}
}
