/*
 * Stand-in for the workbench's ISharedImages: the keys of the icons the plug-ins ask for.
 */
package org.eclipse.ui;

import org.eclipse.swt.graphics.Image;

public interface ISharedImages {
	String IMG_OBJ_FILE = "IMG_OBJ_FILE";
	String IMG_OBJ_FOLDER = "IMG_OBJ_FOLDER";
	String IMG_OBJ_PROJECT = "IMG_OBJ_PROJECT";

	Image getImage(String symbolicName);
}
