/*
 * The template page and operation in the new-project wizard, and the makefile generator's
 * configuration lookup.
 */
package jp.valsara.toppers.launcher;

import static jp.valsara.toppers.launcher.Fixtures.click;
import static jp.valsara.toppers.launcher.Fixtures.find;
import static jp.valsara.toppers.launcher.Fixtures.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.eclipse.cdt.managedbuilder.ui.wizards.NewManagedProjectWizard;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Runs inside the booted runtime, where the wizard finds the kernels plug-in's pages and
 * contributions.
 */
@RunWith(InRuntime.class)
public class KernelsTest {

	@Test
	public void pageListsTemplatesOfTheChosenTypeAndOfAnyType() {
		// "Any type" is offered for every project type, and "Sample application" only for
		// toppers.sample.exe.
		assertEquals(Arrays.asList("Any type", "Sample application"), templates(dialog("k1", "toppers.sample.exe")));
		assertEquals(Arrays.asList("Any type"), templates(dialog("k2", "other.exe")));
	}

	@Test
	public void finishCopiesTheTemplateFilesWithPlaceholdersReplaced() throws Exception {
		WizardDialog dialog = dialog("kernels1", "toppers.sample.exe");
		// A null text makes find return the first List in the dialog, which holds the template
		// names.
		List list = find(dialog.getShell(), List.class, null);
		list.select(Arrays.asList(list.getItems()).indexOf("Sample application"));
		// select alone sends no event, so the click tells the page which template was chosen.
		click(list);
		click(find(dialog.getShell(), Button.class, "Finish"));

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("kernels1");
		File dir = project.getLocation().toFile();
		String makefile = read(dir, "Makefile");
		// SRCDIR is read from the Makefile's second line, then checked to point at a folder that
		// holds Makefile.config.
		String srcdir = makefile.split("\n")[1].substring("SRCDIR = ".length());
		assertTrue(new File(srcdir, "Makefile.config").isFile());
		// The placeholders are filled with sample1, c and perl, and the rest are left empty.
		assertEquals("# Makefile of sample1, made from the sample template.\nSRCDIR = " + srcdir
				+ "\nUNAME = sample1\nSRCLANG = c\nTOOL = \nOBJEXT = \nKERNEL_LIB = \nUTASK_CFG = \nPERL = perl\n"
				+ "include $(SRCDIR)/Makefile.config\n", makefile);
		assertEquals("/* sample1.c: sample application of the kernel in " + srcdir + " */\n",
				read(dir, "sample1.c").split("\n")[0] + "\n");
	}

	@Test
	public void configurationPathOfAContributedKernelAndRoleElseNull() {
		// Only the "makefile" role is contributed for toppers.sample, so "linker" yields null.
		String path = new Example.ConfigLookup().cfgPath("toppers.sample", "makefile");
		assertTrue(path, path.endsWith("/kernel/Makefile.config") && new File(path).isFile());
		assertNull(new Example.ConfigLookup().cfgPath("toppers.sample", "linker"));
	}

	private static WizardDialog dialog(String name, String type) {
		WizardDialog dialog = new WizardDialog(new Shell(), new NewManagedProjectWizard(name, type));
		// create builds the pages without open, so the test goes on without a modal loop.
		dialog.create();
		return dialog;
	}

	private static java.util.List<String> templates(WizardDialog dialog) {
		java.util.List<String> names = Arrays.asList(find(dialog.getShell(), List.class, null).getItems());
		// The list from Arrays.asList can be sorted in place, which makes the comparison
		// independent of display order.
		names.sort(null);
		// Closing disposes the shell, so each call leaves no dialog behind.
		dialog.close();
		return names;
	}
}
