/*
 * The example, run inside the runtime by Launcher: it does the IDE's part of each job of the
 * plug-ins and no more. Jobs:
 *   (none)            lists every bundle and its state
 *   build DIR         attaches the gencheck and genoffset builders to DIR as a project and builds it
 *   genrename FILE    runs the genrename popup action on a *_rename.def file
 *   rename FILE.c     runs the rename popup action on a C source
 *   new NAME TYPE     opens the new-project wizard for project type TYPE
 *   cfg KERNEL ROLE   prints the makefile configuration path contributed for a kernel and role
 */
package jp.valsara.toppers.launcher;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import jp.valsara.toppers.kernels.ToppersMakefileGenerator;
import jp.valsara.toppers.utils.ToppersUtilsBuilder;
import jp.valsara.toppers.utils.gencheck.GenCheckBuilder;
import jp.valsara.toppers.utils.genoffset.GenOffsetBuilder;

import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.managedbuilder.ui.wizards.NewManagedProjectWizard;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public final class Example {

	private Example() {
	}

	public static int run(String[] args) throws Exception {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceDescription description = workspace.getDescription();
		// Builds run when a job asks for them, as in a headless build.
		description.setAutoBuilding(false);
		workspace.setDescription(description);
		String job = args.length == 0 ? "" : args[0];
		if (job.isEmpty()) {
			for (Bundle bundle : FrameworkUtil.getBundle(ResourcesPlugin.class).getBundleContext().getBundles()) {
				System.out.println(bundle.getSymbolicName() + " " + bundle.getVersion() + " " + state(bundle));
			}
		} else if (job.equals("build") && args.length == 2) {
			print(files(build(new File(args[1])), "jsp.chk", "offset.h"));
		} else if (job.equals("genrename") && args.length == 2) {
			IFile file = file(new File(args[1]));
			runAction("jp.valsara.toppers.utils.genrename", file);
			String prefix = file.getName().replaceFirst("_rename\\.def$", "");
			print(files(file.getParent(), prefix + "_rename.h", prefix + "_unrename.h"));
		} else if (job.equals("rename") && args.length == 2) {
			IFile file = file(new File(args[1]));
			runAction("jp.valsara.toppers.utils.rename", translationUnit(file));
			print(List.of(file));
		} else if (job.equals("new") && args.length == 3) {
			Display.getDefault();
			NewManagedProjectWizard wizard = new NewManagedProjectWizard(args[1], args[2]);
			new WizardDialog(new Shell(), wizard).open();
			if (wizard.getNewProject() != null) {
				print(List.of(wizard.getNewProject().members()));
			}
		} else if (job.equals("cfg") && args.length == 3) {
			System.out.println(new ConfigLookup().cfgPath(args[1], args[2]));
		} else {
			System.err.println("jobs: build DIR | genrename FILE | rename FILE.c | new NAME TYPE | cfg KERNEL ROLE");
			return 2;
		}
		workspace.save(true, null);
		return 0;
	}

	private static String state(Bundle bundle) {
		switch (bundle.getState()) {
		case Bundle.ACTIVE:
			return "ACTIVE";
		case Bundle.STARTING:
			return "STARTING (lazy activation)";
		case Bundle.RESOLVED:
			return "RESOLVED";
		default:
			return "INSTALLED - NOT RESOLVED";
		}
	}

	/** The workspace project whose location is the folder dir, created when missing, refreshed. */
	public static IProject project(File dir) throws CoreException, IOException {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		Path location = new Path(dir.getCanonicalPath());
		IProject project = workspace.getRoot().getProject(location.lastSegment());
		if (project.exists() && !location.equals(project.getLocation())) {
			project.delete(false, true, null);
		}
		if (!project.exists()) {
			IProjectDescription description = workspace.newProjectDescription(project.getName());
			description.setLocation(location);
			project.create(description, null);
		}
		project.open(null);
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		return project;
	}

	/** The file on disk as a workspace file, its folder being the project. */
	public static IFile file(File file) throws CoreException, IOException {
		return project(file.getCanonicalFile().getParentFile()).getFile(file.getName());
	}

	/**
	 * Attaches both builders to the folder's project and builds it: a full build when the builders
	 * are new to the project, else an incremental build of what changed since the last one.
	 */
	public static IProject build(File dir) throws CoreException, IOException {
		IProject project = project(dir);
		IProjectDescription description = project.getDescription();
		int builders = description.getBuildSpec().length;
		ToppersUtilsBuilder.addBuilder(description, GenCheckBuilder.builderId);
		ToppersUtilsBuilder.addBuilder(description, GenOffsetBuilder.builderId);
		project.setDescription(description, null);
		boolean attached = description.getBuildSpec().length > builders;
		project.build(attached ? IncrementalProjectBuilder.FULL_BUILD : IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
		return project;
	}

	/** The popup action that a plug-in registers on org.eclipse.ui.popupMenus. */
	public static IObjectActionDelegate action(String pluginId) throws CoreException {
		for (IConfigurationElement contribution : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.ui.popupMenus")) {
			if (contribution.getContributor().getName().equals(pluginId)) {
				return (IObjectActionDelegate) contribution.getChildren("action")[0].createExecutableExtension("class");
			}
		}
		throw new IllegalArgumentException(pluginId);
	}

	/** Hands the selected object to the plug-in's popup action and runs it, as the menu does. */
	public static void runAction(String pluginId, Object selected) throws CoreException {
		// The workbench's display exists before any menu is shown.
		Display.getDefault();
		IObjectActionDelegate delegate = action(pluginId);
		IAction action = new Action() {
		};
		delegate.selectionChanged(action, new StructuredSelection(selected));
		delegate.run(action);
	}

	/** The C file's translation unit, as CDT's navigator hands it to popup actions. */
	public static ITranslationUnit translationUnit(IFile file) {
		return (ITranslationUnit) Proxy.newProxyInstance(ITranslationUnit.class.getClassLoader(),
				new Class<?>[] { ITranslationUnit.class }, (unit, method, args) -> {
					switch (method.getName()) {
					case "getTranslationUnit":
						return unit;
					case "getResource":
						return file;
					case "equals":
						return unit == args[0];
					case "hashCode":
						return file.hashCode();
					case "toString":
						return file.toString();
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});
	}

	private static List<IFile> files(IContainer container, String... names) throws CoreException {
		List<IFile> found = new ArrayList<>();
		container.accept(resource -> {
			if (resource instanceof IFile && List.of(names).contains(resource.getName())) {
				found.add((IFile) resource);
			}
			return true;
		});
		return found;
	}

	private static void print(List<? extends IResource> resources) throws CoreException, IOException {
		for (IResource resource : resources) {
			if (resource instanceof IFile && !resource.getName().startsWith(".")) {
				System.out.println("== " + resource.getLocation());
				try (InputStream in = ((IFile) resource).getContents()) {
					System.out.println(new String(in.readAllBytes(), ((IFile) resource).getCharset()));
				}
			}
		}
	}

	/** The makefile generator as CDT's managed build would extend it; only the lookup is asked. */
	static final class ConfigLookup extends ToppersMakefileGenerator {
		String cfgPath(String kernel, String role) {
			return getCfgPath(kernel, role);
		}
	}
}
