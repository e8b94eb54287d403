/*
 * Stand-in for CDT's CDOM: the real one needs a running CDT core plug-in (CCorePlugin), which
 * cannot be had here. This one parses the file's current contents, read in the file's charset,
 * with the real CDT C parser that this bundle carries in lib/.
 */
package org.eclipse.cdt.core.dom;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.cdt.core.dom.IASTServiceProvider.UnsupportedDialectException;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.dom.ast.gnu.c.GCCLanguage;
import org.eclipse.cdt.core.parser.DefaultLogService;
import org.eclipse.cdt.core.parser.FileContent;
import org.eclipse.cdt.core.parser.IncludeFileContentProvider;
import org.eclipse.cdt.core.parser.ScannerInfo;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

public class CDOM {
	private static final CDOM instance = new CDOM();

	public static CDOM getInstance() {
		return instance;
	}

	public IASTTranslationUnit getTranslationUnit(IFile file) throws UnsupportedDialectException {
		try (InputStream in = file.getContents()) {
			char[] chars = new String(in.readAllBytes(), file.getCharset()).toCharArray();
			return GCCLanguage.getDefault().getASTTranslationUnit(
					FileContent.create(file.getLocation().toOSString(), chars), new ScannerInfo(),
					IncludeFileContentProvider.getEmptyFilesProvider(), null, 0, new DefaultLogService());
		} catch (CoreException | IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
