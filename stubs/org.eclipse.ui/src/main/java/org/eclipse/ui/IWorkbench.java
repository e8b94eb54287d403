/*
 * Stand-in for the workbench's IWorkbench: only its shared images are called.
 */
package org.eclipse.ui;

public interface IWorkbench {
	ISharedImages getSharedImages();
}
