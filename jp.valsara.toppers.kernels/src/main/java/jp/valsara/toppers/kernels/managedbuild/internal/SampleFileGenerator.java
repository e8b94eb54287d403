/*
 * Copies a file packaged in a bundle into the root of a workspace project, replacing @(NAME)
 * placeholders on the way. The constructor fills a table of regular-expression keys and their
 * replacements. initializeReplaceTable adds the SRCDIR entry and must run before generateFile for
 * that placeholder to be replaced. Failures are logged through the plug-in's log, not thrown.
 */
package jp.valsara.toppers.kernels.managedbuild.internal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import jp.valsara.toppers.kernels.Activator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

public class SampleFileGenerator {
	
	/**
	 * Keys are regular expressions with escaped parentheses, so "@\\(LANG\\)" matches the literal
	 * text @(LANG); values are passed to replaceAll as replacements, where $ and \ have special
	 * meaning.
	 */
	private Hashtable replaceTable = new Hashtable();
	
	public SampleFileGenerator(){
		replaceTable.put("@\\(TOOL\\)",""); //$NON-NLS-1$
		replaceTable.put("@\\(LANG\\)","c"); //$NON-NLS-1$
		replaceTable.put("@\\(OBJEXT\\)",""); //$NON-NLS-1$
		replaceTable.put("@\\(KERNEL_LIB\\)",""); //$NON-NLS-1$
		replaceTable.put("@\\(UNAME\\)","sample1"); //$NON-NLS-1$
		replaceTable.put("@\\(UTASK\\)",""); //$NON-NLS-1$
		replaceTable.put("@\\(PERL\\)","perl"); //$NON-NLS-1$
	}
	
	public void generateFile(Bundle bundle, IProject project, Path source, IProgressMonitor monitor){
		
		if(monitor == null){
			monitor = new NullProgressMonitor();
		}
		
		try {
			URL url = FileLocator.find(bundle, source, null);
			byte[] bytes;
			try (InputStream is = url.openStream()) {
				bytes = is.readAllBytes();
			}
			// ISO-8859-1 maps each byte to one char and back, so every byte outside the replaced
			// text is written out unchanged whatever the file's real encoding.
			String srcFileContents = new String(bytes,"ISO-8859-1");
			
			// 文字列置換
			Enumeration keys = replaceTable.keys();
			String key;
			while(keys.hasMoreElements()){
				key = (String)keys.nextElement();
				srcFileContents = 
					srcFileContents.replaceAll(key,(String)replaceTable.get(key));
				// One unit of work per table entry, plus one more after the copy.
				monitor.worked(1);
			}
			
			// プロジェクト直下にファイルを生成
			IFile dstFile = project.getFile(source.lastSegment());
			// create fails with a CoreException when the file already exists, and that status is
			// logged by the second catch.
			dstFile.create(
					new ByteArrayInputStream(srcFileContents.getBytes("ISO-8859-1")),false,null); //$NON-NLS-1$

		} catch (IOException e) {
			IStatus status = 
				new Status(IStatus.ERROR,Activator.getDefault().getBundle().
						getSymbolicName(),0,"Problem in generateFile.",e); //$NON-NLS-1$
			Activator.getDefault().getLog().log(status);
		} catch (CoreException e) {
			Activator.getDefault().getLog().log(e.getStatus());
		}
		
		monitor.worked(1);
	}
	
	/**
	 * Adds or overwrites the SRCDIR entry in this instance's table; kernelPath must not be null
	 * because Hashtable rejects null values.
	 */
	public void initializeReplaceTable(String kernelPath) throws IOException{
		replaceTable.put("@\\(SRCDIR\\)",kernelPath); //$NON-NLS-1$
	}
	
}
