/*
 * The rename popup action opens its wizard on a C file's translation unit; Finish renames the
 * names listed in the chosen *_rename.def.
 */
package jp.valsara.toppers.launcher;

import static jp.valsara.toppers.launcher.Fixtures.click;
import static jp.valsara.toppers.launcher.Fixtures.find;
import static jp.valsara.toppers.launcher.Fixtures.logged;
import static jp.valsara.toppers.launcher.Fixtures.read;
import static jp.valsara.toppers.launcher.Fixtures.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.valsara.toppers.utils.rename.core.RenamePerformer;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

@RunWith(InRuntime.class)
public class RenameTest {
	/**
	 * The source holds counter, other and act_tsk, the last as both a declaration and a
	 * definition, to show that every occurrence is renamed and unlisted names are not.
	 */
	private static final String SOURCE = "int counter;\nint other;\nvoid act_tsk(int id);\n\nvoid act_tsk(int id)\n{\n"
			+ "\tcounter = counter + id;\n}\n\nint main(void)\n{\n\tact_tsk(other);\n\treturn counter;\n}\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void wizardListsDefFilesAndFinishRenamesListedNames() throws Exception {
		File dir = tmp.newFolder("ren");
		File source = write(dir, "sample.c", SOURCE);
		// abc_rename.def names act_tsk and counter; notes.def lacks the _rename.def ending and is
		// expected to stay out of the tree.
		write(dir, "abc_rename.def", "# names\nact_tsk\n\n  counter\n");
		write(dir, "notes.def", "other\n");
		write(dir, "include/kernel.h", "");
		List<String> listed = new ArrayList<>();
		List<Boolean> finish = new ArrayList<>();
		// The handler is queued before the action runs because the wizard opens modally; it
		// records the tree's items and whether Finish is enabled before any selection and after
		// each one.
		Fixtures.whenDialogOpens(shell -> {
			Tree tree = find(shell, Tree.class, null);
			Button button = find(shell, Button.class, "Finish");
			finish.add(button.isEnabled());
			for (TreeItem item : tree.getItems()) {
				listed.add(item.getText());
				select(tree, item);
				finish.add(button.isEnabled());
			}
			// The def file is selected again, since the loop ended with the include folder
			// selected.
			select(tree, tree.getItem(listed.indexOf("abc_rename.def")));
			click(button);
			// Finish may already have closed the wizard, so the shell is closed only if it is
			// still alive.
			if (!shell.isDisposed()) {
				shell.close();
			}
		});
		Example.runAction("jp.valsara.toppers.utils.rename", Example.translationUnit(Example.file(source)));
		assertEquals(Arrays.asList("abc_rename.def", "include"), listed);
		// Finish starts disabled, is enabled for the def file and disabled for the folder.
		assertEquals(Arrays.asList(false, true, false), finish);
		// The prefix "_abc_" comes from the part of the def file's name before "_rename.def".
		assertEquals(SOURCE.replace("counter", "_abc_counter").replace("act_tsk", "_abc_act_tsk"), read(dir, "sample.c"));
	}

	@Test
	public void defFileWithoutUnderscoreOrUnreadableFailsAndIsLogged() throws Exception {
		File dir = tmp.newFolder("nounderscore");
		File source = write(dir, "sample.c", SOURCE);
		// A def file name with no underscore gives false, is logged, and leaves the source
		// unchanged.
		boolean done = new RenamePerformer().action(Example.translationUnit(Example.file(source)),
				Example.file(write(dir, "names.def", "counter\n")));
		assertFalse(done);
		assertTrue(logged("Could not rename the names of the source file."));
		assertEquals(SOURCE, read(dir, "sample.c"));

		// The IFile is made while the file exists and is then deleted on disk only, so reading it
		// fails and the action again returns false.
		IFile deleted = Example.file(write(dir, "abc_rename.def", "counter\n"));
		new File(dir, "abc_rename.def").delete();
		assertFalse(new RenamePerformer().action(Example.translationUnit(Example.file(source)), deleted));
		assertEquals(SOURCE, read(dir, "sample.c"));
	}

	private static void select(Tree tree, TreeItem item) {
		tree.setSelection(item);
		// setSelection sends no event, so a Selection event carrying the item is sent by hand for
		// the page's listener.
		Event event = new Event();
		event.item = item;
		tree.notifyListeners(SWT.Selection, event);
	}
}
