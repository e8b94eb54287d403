/*
 * A plain main, outside OSGi: boots a real Eclipse runtime (Equinox) with every bundle found on
 * the class path, then runs Example inside it with the command line's job. The workspace and the
 * configuration lie under the folder of the system property toppers.data.
 */
package jp.valsara.toppers.launcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public final class Launcher {

	private Launcher() {
	}

	public static void main(String[] args) throws Exception {
		BundleContext context = boot(new File(System.getProperty("toppers.data", "runtime")));
		int status;
		try {
			Class<?> example = example(context, Example.class.getName());
			status = (Integer) example.getMethod("run", String[].class).invoke(null, (Object) args);
		} finally {
			EclipseStarter.shutdown();
		}
		System.exit(status);
	}

	/** Loads a class through the example bundle, as the runtime joins it to the plug-ins. */
	public static Class<?> example(BundleContext context, String className) throws ClassNotFoundException {
		for (Bundle bundle : context.getBundles()) {
			if ("jp.valsara.toppers.launcher".equals(bundle.getSymbolicName())) {
				return bundle.loadClass(className);
			}
		}
		throw new ClassNotFoundException(className);
	}

	/** Starts the runtime with the class path's bundles; felix.scr is started, the rest on demand. */
	public static BundleContext boot(File data) throws Exception {
		StringBuilder bundles = new StringBuilder();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			File file = new File(entry).getAbsoluteFile();
			String name = symbolicName(file);
			if (name == null || name.equals("org.eclipse.osgi")) {
				continue;
			}
			bundles.append(bundles.length() == 0 ? "" : ",").append("reference:file:").append(file);
			if (name.equals("org.apache.felix.scr")) {
				bundles.append("@start");
			}
		}
		Map<String, String> properties = new HashMap<>();
		properties.put("osgi.bundles", bundles.toString());
		properties.put("osgi.instance.area", new File(data, "workspace").toURI().toString());
		properties.put("osgi.configuration.area", new File(data, "configuration").toURI().toString());
		properties.put("osgi.install.area", data.toURI().toString());
		properties.put("eclipse.ignoreApp", "true");
		properties.put("osgi.noShutdown", "true");
		properties.put("eclipse.consoleLog", "true");
		// Only the test libraries come from the class path, for the tests' fragment.
		properties.put("osgi.parentClassloader", "app");
		properties.put("org.osgi.framework.bootdelegation", "org.junit.*,org.hamcrest.*");
		EclipseStarter.setInitialProperties(properties);
		return EclipseStarter.startup(new String[0], null);
	}

	private static String symbolicName(File entry) throws IOException {
		Manifest manifest = null;
		File file = new File(entry, "META-INF/MANIFEST.MF");
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				manifest = new Manifest(in);
			}
		} else if (entry.isFile()) {
			try (JarFile jar = new JarFile(entry)) {
				manifest = jar.getManifest();
			}
		}
		String name = manifest == null ? null : manifest.getMainAttributes().getValue("Bundle-SymbolicName");
		return name == null ? null : name.split(";")[0].trim();
	}
}
