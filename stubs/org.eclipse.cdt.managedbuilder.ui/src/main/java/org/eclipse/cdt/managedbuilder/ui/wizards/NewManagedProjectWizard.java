/*
 * Stand-in for CDT's new managed-make project wizard: a JFace wizard for one project name and
 * project type. It adds the pages contributed to org.eclipse.cdt.managedbuilder.ui.newWizardPages,
 * publishes the type as the platform page's projectType property and, on finish, creates the
 * project and runs each contributed operation.
 */
package org.eclipse.cdt.managedbuilder.ui.wizards;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

/**
 * addPages first clears the shared page manager, then loads the contributed pages and any
 * operation classes; performFinish runs those operations once the project opens, and getNewProject
 * stays null until performFinish is called.
 */
public class NewManagedProjectWizard extends Wizard {
	private static final String PAGES_ID = "org.eclipse.cdt.managedbuilder.ui.newWizardPages";

	private static final String PLATFORM_PAGE_ID = "org.eclipse.cdt.managedbuilder.ui.wizard.platformPage";

	private final String projectName;

	private final String projectType;

	private final List<Runnable> operations = new ArrayList<>();

	private IProject newProject;

	public NewManagedProjectWizard(String projectName, String projectType) {
		this.projectName = projectName;
		this.projectType = projectType;
		setWindowTitle("New Managed Make Project");
	}

	public void addPages() {
		MBSCustomPageManager.init();
		MBSCustomPageManager.addPageProperty(PLATFORM_PAGE_ID, "projectType", projectType);
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(PAGES_ID)) {
			try {
				IWizardPage page = (IWizardPage) element.createExecutableExtension("pageClass");
				MBSCustomPageManager.addPage(page);
				addPage(page);
				if (element.getAttribute("operationClass") != null) {
					operations.add((Runnable) element.createExecutableExtension("operationClass"));
				}
			} catch (CoreException e) {
				Platform.getLog(getClass()).log(e.getStatus());
			}
		}
	}

	public boolean performFinish() {
		newProject = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		try {
			if (!newProject.exists()) {
				newProject.create(null);
			}
			newProject.open(null);
		} catch (CoreException e) {
			Platform.getLog(getClass()).log(e.getStatus());
			return false;
		}
		for (Runnable operation : operations) {
			operation.run();
		}
		return true;
	}

	public IProject getNewProject() {
		return newProject;
	}
}
