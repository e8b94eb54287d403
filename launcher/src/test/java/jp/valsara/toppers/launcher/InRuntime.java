/*
 * Runs a test class inside the Eclipse runtime that Launcher boots, once per test JVM: the class
 * is loaded through the example bundle, which the tests' fragment joins.
 */
package jp.valsara.toppers.launcher;

import java.nio.file.Files;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.osgi.framework.BundleContext;

public class InRuntime extends BlockJUnit4ClassRunner {
	private static BundleContext context;

	public InRuntime(Class<?> test) throws Exception {
		super(load(test));
	}

	private static synchronized Class<?> load(Class<?> test) throws Exception {
		if (context == null) {
			context = Launcher.boot(Files.createTempDirectory("toppers").toFile());
		}
		return Launcher.example(context, test.getName());
	}
}
