/*
 * Stand-in for the workbench's IObjectActionDelegate, the type of popupMenus action classes.
 */
package org.eclipse.ui;

import org.eclipse.jface.action.IAction;

public interface IObjectActionDelegate extends IActionDelegate {
	void setActivePart(IAction action, IWorkbenchPart targetPart);
}
