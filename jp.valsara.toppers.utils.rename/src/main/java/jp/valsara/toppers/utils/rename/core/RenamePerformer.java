/*
 * Renames C identifiers in one source file using a list of names. action first has
 * makeDefDictionary build a table from the definition file, mapping each listed name to a prefixed
 * replacement. makeEdit then parses the target file and collects a ReplaceEdit for each top-level
 * declared name, and each reference to it, that appears in the table. action applies these edits
 * to the file's current text and writes the result back. Any exception is logged and reported as
 * false.
 */
package jp.valsara.toppers.utils.rename.core;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import jp.valsara.toppers.utils.rename.RenamePlugin;

import org.eclipse.cdt.core.dom.CDOM;
import org.eclipse.cdt.core.dom.IASTServiceProvider.UnsupportedDialectException;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.model.ISourceReference;
import org.eclipse.cdt.internal.core.dom.parser.c.CASTFunctionDeclarator;
import org.eclipse.cdt.internal.core.dom.parser.c.CASTFunctionDefinition;
import org.eclipse.cdt.internal.core.dom.parser.c.CASTName;
import org.eclipse.cdt.internal.core.dom.parser.c.CASTSimpleDeclaration;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;

/**
 * ファイル内の関数定義・宣言とその参照をリネームする処理です。
 */
public class RenamePerformer {

	/**
	 * リネームオプションが付加されたファイルに対して、リネーム置換を行うAST木の修正と、
	 * 対応する元ファイルのバッファの置換を行います。
	 * 
	 * @param renameFile リネームオプションが付加されたファイルです。
	 * @param defFile リネーム用定義ファイルです。
	 * @return 成功の真偽です。
	 */
	public boolean action(final ISourceReference renameFile,
			final IFile defFile) {
		// Keys are the original spellings; the value's toString gives the replacement text.
		final Hashtable<String, CASTName> table = new Hashtable<String, CASTName>();
		try {
			// The table must be complete before makeEdit runs, because makeEdit only reads from
			// it.
			makeDefDictionary(table, defFile);
			//リネームファイルのAST木から置換編集を作成
			final MultiTextEdit mte = makeEdit(table, renameFile);

				//修正対象のファイルの現在のバッファを取得
				IFile file = (IFile) renameFile.getTranslationUnit()
						.getResource();
				byte[] bs;
				try (InputStream is = file.getContents()) {
					bs = is.readAllBytes();
				}
				// The file's charset is used both to decode here and to encode on save, so the
				// text is written back in the same encoding it was read in.
				String oldString = new String(bs, file.getCharset());
				IDocument idoc = new Document(oldString);

				// The edit offsets come from the parsed AST, so they match this text only while
				// the file content equals what CDOM parsed.
				mte.apply(idoc,TextEdit.CREATE_UNDO);

				//リネーム結果をファイルとして保存
				IResource resource = renameFile.getTranslationUnit().getResource();
				if (resource instanceof IFile) {
					// FORCE makes the workspace accept the write even when the resource is out of
					// sync with the file system.
					byte[] newFile = idoc.get().getBytes(((IFile) resource).getCharset());
					ByteArrayInputStream bais = new ByteArrayInputStream(newFile);
					((IFile)resource).setContents(bais, IResource.FORCE, null);
				}
				return true;
		} catch (Exception e) {
			// Parse, I/O, cast and edit failures all end here with false; performFinish passes
			// that false on, so the wizard dialog stays open.
			Status s = new Status(Status.ERROR,
					"jp.valsara.toppers.utils.rename",
					0, Messages
							.getString("RenamePerformer.FailedToRename"), e);
			RenamePlugin.getDefault().getLog().log(s);
			return false;
		}
	}

	/**
	 * リネームファイルに対して、リネーム文字列の置換を行います。
	 * @param table リネーム置換表
	 * @param renameFile リネームファイル
	 * @return リネーム用のEdit
	 * @throws UnsupportedDialectException
	 */
	private MultiTextEdit makeEdit(final Hashtable<String, CASTName> table,
			final ISourceReference renameFile)
			throws UnsupportedDialectException {
		// CDOM parses the file again here. Only top-level declarations are visited, so a name
		// declared inside a function body is reached only as a reference.
		IFile file = (IFile) renameFile.getTranslationUnit()
				.getResource();
		IASTTranslationUnit tu = CDOM.getInstance().getTranslationUnit(file);
		MultiTextEdit mte = new MultiTextEdit();
		// A binding declared more than once (prototype and definition) has its references added once.
		Set<IBinding> bindings = new HashSet<IBinding>();
		IASTDeclaration[] declarations = tu.getDeclarations();
		for (int i = 0; i < declarations.length; i++) {
			// The declarator is cast to the C-parser classes; an AST built by a different parser
			// would throw ClassCastException, which action catches.
			if (declarations[i] instanceof CASTFunctionDefinition) {
				CASTName name = (CASTName) ((CASTFunctionDeclarator) ((CASTFunctionDefinition) declarations[i])
						.getDeclarator()).getName();
				// Lookup is by exact spelling. Example: the table maps "foo" to "_abc_foo" and the
				// definition name sits at offset 120 with length 3, so ReplaceEdit(120, 3,
				// "_abc_foo") is added.
				Object s = table.get(name.toString());
				if (s != null) {
					int offset = name.getOffset();
					int length = name.getLength();
					String replaceString = s.toString();

					//編集情報をリネームファイルの情報に追加
					mte.addChild(new ReplaceEdit(offset, length,
							replaceString));
				}
				//リネームファイルの関数の参照を取得
				IASTName[] references = bindings.add(name.resolveBinding()) ? tu.getReferences(name
						.resolveBinding()) : new IASTName[0];
				for (int j = 0; j < references.length; j++) {
					if (references[j] instanceof CASTName) {
						name = (CASTName) references[j];
						s = table.get(name.toString());
						if (s != null) {
							int offset = name.getOffset();
							int length = name.getLength();
							String replaceString = s.toString();

							//編集情報をリネームファイルの情報に追加
							mte.addChild(new ReplaceEdit(offset, length,
									replaceString));
						}
					}
				}
			} else if (declarations[i] instanceof CASTSimpleDeclaration) {
				// One simple declaration can declare several names, e.g. "int a, b;". Each name is
				// handled the way a function name is.
				IASTDeclarator[] declarators = ((CASTSimpleDeclaration) declarations[i])
						.getDeclarators();
				for (int j = 0; j < declarators.length; j++) {
					CASTName name = (CASTName) declarators[j].getName();
					Object s = table.get(name.toString());
					if (s != null) {
						int offset = name.getOffset();
						int length = name.getLength();
						String replaceString = s.toString();

						//編集情報をリネームファイルの情報に追加
						mte
								.addChild(new ReplaceEdit(offset, length,
										replaceString));
					}

					//リネームファイルの宣言の参照を取得
					IASTName[] references = bindings.add(name.resolveBinding()) ? tu.getReferences(name
							.resolveBinding()) : new IASTName[0];
					for (int k = 0; k < references.length; k++) {
						if (references[k] instanceof CASTName) {
							name = (CASTName) references[k];
							s = table.get(name.toString());
							if (s != null) {
								int offset = name.getOffset();
								int length = name.getLength();
								String replaceString = s.toString();

								//編集情報をリネームファイルの情報に追加
								mte.addChild(new ReplaceEdit(offset,
										length, replaceString));
							}
						}
					}
				}
			}
		}
		// The edit may have no children, in which case applying it leaves the text unchanged.
		return mte;
	}

	/**
	 * リネーム定義ファイルからリネーム置換表を作成する。
	 * 
	 * @param table リネーム置換表を格納する出力データ
	 * @param defFile リネーム定義ファイル
	 * @throws IOException 
	 */
	private void makeDefDictionary(final Hashtable<String, CASTName> table,
			final IFile defFile) throws IOException {
		try (InputStream is = defFile.getContents()) {
			// No charset is given, so the definition file is decoded with the platform default.
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader reader = new BufferedReader(isr);
			// The prefix is "_" plus the file name up to its first underscore plus "_". For
			// example, "abc_rename.def" gives "_abc_". A name with no underscore makes substring
			// throw, and action catches that.
			String name = defFile.getName();
			StringBuffer sb = new StringBuffer();
			sb.append('_');
			sb.append(name.substring(0, name.indexOf('_')));
			sb.append('_');
			String topersPrefix=sb.toString();
			while (true) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				// Trimming first makes indented "#" lines count as comments too.
				line = line.trim();
				if (!line.equals("") && (line.charAt(0) != '#')) {
					// A duplicate name overwrites the earlier entry with an equal value, so
					// duplicates are harmless.
					table.put(line, new CASTName((topersPrefix + line).toCharArray()));
				}
			}
		} catch (CoreException e) {
			// An unreadable definition file fails the rename: action logs it and returns false.
			throw new IOException(e);
		}
	}

}
