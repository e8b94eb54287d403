/*
 * Turns a path inside a bundle into the absolute file-system path that make can use: the entry is
 * found in the bundle and, when the bundle is a jar, extracted to the framework's cache first.
 */
package jp.valsara.core;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Bundle;

public final class PathConverter {

	private PathConverter() {
	}

	/**
	 * @param bundle the bundle holding the entry
	 * @param path   the entry's path inside the bundle
	 * @return the entry's absolute path, or null when the bundle or the entry is missing
	 */
	public static String asShort(Bundle bundle, String path) {
		if (bundle == null || path == null) {
			return null;
		}
		URL url = FileLocator.find(bundle, new Path(path), null);
		if (url == null) {
			return null;
		}
		try {
			return new File(FileLocator.toFileURL(url).getPath()).getAbsolutePath();
		} catch (IOException e) {
			return null;
		}
	}
}
