/*
 * Stand-in for CDT's MBSCustomPage: the IWizardPage plumbing that a custom page of the new-project
 * wizard leaves to its base class. The page is complete when isCustomPageComplete says so.
 */
package org.eclipse.cdt.managedbuilder.ui.wizards;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;

public abstract class MBSCustomPage implements IWizardPage {
	private IWizard wizard;

	private IWizardPage previousPage;

	/** The stand-in wizard keeps its pages in order, so the page id is not kept. */
	public MBSCustomPage(String pageID) {
	}

	protected abstract boolean isCustomPageComplete();

	public boolean isPageComplete() {
		return isCustomPageComplete();
	}

	public boolean canFlipToNextPage() {
		return isPageComplete() && getNextPage() != null;
	}

	public IWizardPage getNextPage() {
		return wizard == null ? null : wizard.getNextPage(this);
	}

	public IWizardPage getPreviousPage() {
		return previousPage;
	}

	public void setPreviousPage(IWizardPage page) {
		previousPage = page;
	}

	public IWizard getWizard() {
		return wizard;
	}

	public void setWizard(IWizard newWizard) {
		wizard = newWizard;
	}
}
