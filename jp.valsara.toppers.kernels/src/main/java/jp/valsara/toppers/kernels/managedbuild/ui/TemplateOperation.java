/*
 * Runs after the managed-project wizard finishes: it reads the template element that
 * TemplateWizardPage stored as a page property, gets the new project from the wizard, and copies
 * each file listed in the template into that project. The kernel source path is looked up once, by
 * id, in the jp.valsara.toppers.kernels.sources extension point and, when found, handed to every
 * SampleFileGenerator as the SRCDIR replacement.
 */
package jp.valsara.toppers.kernels.managedbuild.ui;

import java.io.IOException;

import jp.valsara.core.PathConverter;
import jp.valsara.toppers.kernels.managedbuild.internal.SampleFileGenerator;

import org.eclipse.cdt.managedbuilder.ui.wizards.MBSCustomPageManager;
import org.eclipse.cdt.managedbuilder.ui.wizards.NewManagedProjectWizard;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.osgi.framework.Bundle;

public class TemplateOperation implements Runnable {
	
	public void run() {
		// The property is null when nothing is selected or the page has reset its list; the
		// instanceof test then skips all work.
		Object selection = MBSCustomPageManager.getPageProperty(
				TemplateWizardPage.PAGE_ID,
				TemplateWizardPage.SELECTION);
		if(selection instanceof IConfigurationElement){
			IConfigurationElement element = (IConfigurationElement)selection;
			
			// The wizard is reached through the first custom page, and the new project is created
			// only when that wizard is a NewManagedProjectWizard.
			IWizardPage[] pages = MBSCustomPageManager.getPages();
			IWizard wizard = pages[0].getWizard();
			if(wizard instanceof NewManagedProjectWizard){
				NewManagedProjectWizard newManagedProjectWizard
					= (NewManagedProjectWizard)wizard;
				createTemplates(newManagedProjectWizard.getNewProject(),element);
			}
		}
	}
	
	
	/**
	 * Reads kernelId from the template's kernel child, then returns the asShort form of the path
	 * attribute of the first sources element with that id, resolved against its contributing
	 * bundle; returns null when no id matches.
	 */
	private String resolveKernelPath(IConfigurationElement template){
		IConfigurationElement[] elements = template.getChildren("kernel");
		// Exactly one kernel child is required; zero or several fail the assertion.
		Assert.isTrue(elements.length == 1);
		
		String idText = elements[0].getAttribute("kernelId");
		
		IConfigurationElement[] sourceElements =
			Platform.getExtensionRegistry().
			getConfigurationElementsFor("jp.valsara.toppers.kernels.sources");
		
		for(int i = 0; i < sourceElements.length; i++){
			String id = sourceElements[i].getAttribute("id");
			if(id != null && id.equals(idText)){
				String path = sourceElements[i].getAttribute("path");
				Bundle bundle = Platform.getBundle(sourceElements[i].getContributor().getName());
				return PathConverter.asShort(bundle, path);
			}
		}

		return null;
	}
	
	public void createTemplates(IProject newProject, IConfigurationElement template){

		String kernelPath =  resolveKernelPath(template);
		
		IConfigurationElement[] elements = template.getChildren("file");
		
		Bundle bundle =
			Platform.getBundle(template.getContributor().getName());
		// Each file child names a path inside the template's contributing bundle, and the copy
		// lands in the project root under its last segment.
		for(int i = 0; i< elements.length; i++){
			String path = elements[i].getAttribute("path");
			Path source = new Path(path);
			// A new generator for each file, so every copy starts from the default replacement
			// table plus this template's SRCDIR.
			SampleFileGenerator generator = new SampleFileGenerator();
			try {
				// A kernelId that no sources element has leaves @(SRCDIR) as it is.
				if (kernelPath != null) {
					generator.initializeReplaceTable(kernelPath);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			generator.generateFile(bundle,newProject, source, null);
		}
	}

}
