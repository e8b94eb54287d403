/*
 * Test helpers: files on disk, the statuses the plug-ins log, and a user's answer to the next
 * dialog that opens.
 */
package jp.valsara.toppers.launcher;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

final class Fixtures {
	/** Every status logged since the runtime started. */
	static final List<IStatus> LOG = new ArrayList<>();

	static {
		Platform.addLogListener((status, plugin) -> LOG.add(status));
	}

	private Fixtures() {
	}

	static File write(File dir, String path, String text) throws IOException {
		File file = new File(dir, path);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text, StandardCharsets.ISO_8859_1);
		return file;
	}

	static String read(File dir, String path) throws IOException {
		return Files.readString(new File(dir, path).toPath(), StandardCharsets.ISO_8859_1);
	}

	static boolean logged(String message) {
		return LOG.stream().anyMatch(status -> status.getMessage().equals(message));
	}

	/** Once the next dialog is open, hands its shell to the user's answer. */
	static void whenDialogOpens(Consumer<Shell> answer) {
		Display display = Display.getDefault();
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible()) {
						answer.accept(shell);
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
	}

	/** Presses the buttons of the next dialogs that open, one button a dialog. */
	static void press(String... buttons) {
		if (buttons.length > 0) {
			whenDialogOpens(shell -> {
				click(find(shell, Button.class, buttons[0]));
				press(List.of(buttons).subList(1, buttons.length).toArray(new String[0]));
			});
		}
	}

	static void click(Control control) {
		control.notifyListeners(SWT.Selection, new Event());
	}

	/** The first control of that type in the tree of controls, with that text for buttons. */
	static <T extends Control> T find(Composite parent, Class<T> type, String text) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)
					&& (text == null || ((Button) child).getText().replace("&", "").equals(text))) {
				return type.cast(child);
			}
			if (child instanceof Composite) {
				T found = find((Composite) child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
