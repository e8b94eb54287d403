/*
 * The genrename popup action, created from its plugin.xml registration, writes the rename and
 * unrename headers beside a *_rename.def.
 */
package jp.valsara.toppers.launcher;

import static jp.valsara.toppers.launcher.Fixtures.logged;
import static jp.valsara.toppers.launcher.Fixtures.press;
import static jp.valsara.toppers.launcher.Fixtures.read;
import static jp.valsara.toppers.launcher.Fixtures.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

@RunWith(InRuntime.class)
public class GenrenameTest {
	/**
	 * The name of the contributor whose popupMenus entry Example.action turns into the delegate.
	 */
	private static final String ACTION = "jp.valsara.toppers.utils.genrename";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesBothHeadersFromCommentsAndNames() throws Exception {
		File dir = tmp.newFolder("gen");
		// From the expected headers: each "#" line opens a comment block, blank lines are skipped,
		// "  iact_tsk  " is trimmed, and the "kernel" prefix of the file name gives both
		// "_kernel_" and the guard _KERNEL_RENAME_H_.
		File def = write(dir, "kernel_rename.def", "# task management\nact_tsk\n\n  iact_tsk  \n#  semaphores \nsig_sem\n");
		Example.runAction(ACTION, Example.file(def));
		assertEquals("/* This file is generated from kernel_rename.def by genrename. */\n\n"
				+ "#ifndef _KERNEL_RENAME_H_\n#define _KERNEL_RENAME_H_\n\n/*\n *  task management\n */\n"
				+ "#define act_tsk _kernel_act_tsk\n#define iact_tsk _kernel_iact_tsk\n\n/*\n *  semaphores\n */\n"
				+ "#define sig_sem _kernel_sig_sem\n\n#endif /* _KERNEL_RENAME_H_ */\n", read(dir, "kernel_rename.h"));
		assertEquals("/* This file is generated from kernel_rename.def by genrename. */\n\n"
				+ "#ifndef _KERNEL_UNRENAME_H_\n#define _KERNEL_UNRENAME_H_\n\n/*\n *  task management\n */\n"
				+ "#undef act_tsk\n#undef iact_tsk\n\n/*\n *  semaphores\n */\n"
				+ "#undef sig_sem\n\n#endif /* _KERNEL_UNRENAME_H_ */\n", read(dir, "kernel_unrename.h"));
	}

	@Test
	public void existingHeaderIsReplacedOnOkAndKeptOnCancel() throws Exception {
		File dir = tmp.newFolder("over");
		File def = write(dir, "sys_rename.def", "sys_tsk\n");
		write(dir, "sys_rename.h", "old\n");
		write(dir, "sys_unrename.h", "old\n");
		// The answers are queued before the action runs because each dialog waits in its own event
		// loop, where the timer then clicks. The first dialog, for the rename header, gets OK and
		// the second, for the unrename header, gets Cancel.
		press("OK", "Cancel");
		Example.runAction(ACTION, Example.file(def));
		assertTrue(read(dir, "sys_rename.h").contains("#define sys_tsk _kernel_sys_tsk\n"));
		assertEquals("old\n", read(dir, "sys_unrename.h"));
	}

	@Test
	public void wrongNameSeveralFilesOrAFolderAreLogged() throws Exception {
		File dir = tmp.newFolder("bad");
		// A file name without the _rename.def ending, beside a correctly named file that is used
		// below.
		IFile def = Example.file(write(dir, "kernel.def", "act_tsk\n"));
		IFile other = Example.file(write(dir, "other_rename.def", "act_tsk\n"));
		Example.runAction(ACTION, def);
		assertTrue(logged("The file name does not end with _rename.def."));
		// No header of any name was written for the wrongly named file.
		assertEquals(0, dir.list((d, name) -> name.endsWith(".h")).length);

		IObjectActionDelegate action = Example.action(ACTION);
		// Picking two files or a folder is logged as soon as the selection changes; the action is
		// passed as null and is never run.
		action.selectionChanged(null, new StructuredSelection(new Object[] { other, def }));
		assertTrue(logged("Select one file only."));
		action.selectionChanged(null, new StructuredSelection(def.getParent()));
		assertTrue(logged("The selection is not a file."));
	}
}
