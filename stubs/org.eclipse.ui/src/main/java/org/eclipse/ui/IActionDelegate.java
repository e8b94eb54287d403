/*
 * Stand-in for the workbench's IActionDelegate: the members the popup actions implement.
 */
package org.eclipse.ui;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

public interface IActionDelegate {
	void run(IAction action);

	void selectionChanged(IAction action, ISelection selection);
}
