/*
 * Stand-in for the workbench's IWorkbenchPart: the plug-ins only pass it on.
 */
package org.eclipse.ui;

public interface IWorkbenchPart {
}
