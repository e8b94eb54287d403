/*
 * Popup menu action that turns a selected "*_rename.def" file into two C headers placed beside it.
 * The workbench first calls selectionChanged, which records the selected file. run then checks the
 * file name, parses the file into a DefineTable, and writes the rename header followed by the
 * unrename header. An existing header is replaced only after the user confirms, and any
 * CoreException goes to the plugin log rather than to a dialog.
 */
package jp.valsara.toppers.utils.genrename.popup.actions;

import java.io.IOException;
import java.io.InputStream;

import jp.valsara.toppers.utils.genrename.GenrenamePlugin;
import jp.valsara.toppers.utils.genrename.internal.DefineTable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * <code>xxx_rename.def</code>から<code>xxx_rename.h</code>及び
 * <code>xxx_unrename.h</code>を生成するポップアップアクション。
 */
public class GenrenameAction implements IObjectActionDelegate {
	/**
	 * The plugin's shared instance must exist whenever this action is constructed.
	 */
	private final String pluginId = GenrenamePlugin.getDefault().getBundle().getSymbolicName();
	private final String suffix = "_rename.def";
	/**
	 * Set only by selectionChanged; run dereferences it without a check.
	 */
	private IFile file;
	private ILog log = GenrenamePlugin.getDefault().getLog();

	/**
	 * Constructor.
	 */
	public GenrenameAction() {
		super();
	}

	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}
	/**
	 * ファイル名が序尾辞"_rename.def"である事を確認する。
	 * @return 序尾辞を除いたファイル名（プレフィックス）
	 * @throws CoreException ファイル名が序尾辞不適合
	 */
	private String getPrefix(String name) throws CoreException {
		// For example, "kernel_rename.def" yields the prefix "kernel", while "kernel.def" throws.
		if (! name.endsWith(suffix)) {
			String msg = Messages.getString("GenrenameAction.SuffixMismatch");
			Status status = new Status(
					IStatus.ERROR, pluginId, 0, msg, null);
			throw new CoreException(status);
		}
		return name.substring(0,
				name.length() - suffix.length());
	}
	/**
	 * 必要であれば上書き確認するための対話と共に与えられたテーブル
	 * の内容を<code>rename</code>の値によって選び実ファイルに反映させる。
	 * @param rename <code>true</code>の時は<code>xxx_rename.h</code>
	 *               の、<code>false</code>の時は
	 *               <code>xxx_unrename.h</code>を作り出す。
	 * @param prefix <code>file</code>フィールドから序尾辞を除いたファイル
	 * 				名部分。 xxxx_nnnn_rename.defなら"xxxx_nnnn"。
	 * @param table <code>file</code>フィールドによって指定された
	 * 				ファイルデータから読み出されたテーブル。
	 * @throws CoreException 対話及びファイルへの反映中に起きた例外。
	 */
	private void generate(boolean rename, String prefix, DefineTable table)
		throws CoreException {
		Shell shell = new Shell();
		try {
			String basename;
			if (rename) {
				basename = prefix + "_rename.h";
			} else {
				basename = prefix + "_unrename.h";
			}
			// The header is placed in the same container as the definition file.
			IFile f = file.getParent().getFile(new Path(basename));
			// The contents are built before the existence check, so a broken table fails before any
			// dialog appears.
			InputStream contents = table.getContents(rename);
			if (f.exists()) {
				if (MessageDialog.openConfirm(shell,
						Messages.getString("GenrenameAction.OverwriteTitle"), //$NON-NLS-1$
						basename + Messages.getString("GenrenameAction.Overwrite")) //$NON-NLS-1$
					) {
					// Declining returns without writing, and the other header is still handled by its
					// own call from run.
					f.setContents(contents, false, false, null);
				} else {
					return;
				}
			} else {
				// With force false, creation fails with CoreException where the workspace and file
				// system disagree.
				f.create(contents, false, null);
			}
		} finally {
			shell.dispose();
		}
	}
	/**
	 * オブジェクトプラグインメニューをクリックされた時に呼び出される主働作。
	 * 唯一このクラスに持ってあるファィールドのファイルで指定されたファイル
	 * を読み込み、<code>xxx_rename.h</code>及び<code>xxx_unrename.h</code>
	 * 2個の実ファイルを生成する。 
	 * @param action ユーザがクリックしたメニュー
	 */
	public void run(final IAction action) {
		String basename = file.getName(); 
		try {
			String prefix = getPrefix(basename);
			DefineTable table = new DefineTable(prefix);
			// getContents opens a stream that buildDefine reads to its end; it is closed here.
			try (InputStream in = file.getContents()) {
				table.buildDefine(in);
			} catch (IOException e) {
				// Closing the read stream fails no read: the table is complete.
			}
			// The rename header is written first; if that call throws, the unrename header is
			// skipped.
			generate(true, prefix, table);
			generate(false, prefix, table);
		} catch (CoreException e) {
			// Failures are only logged, so the user sees nothing beyond any overwrite prompt.
			GenrenamePlugin.getDefault().getLog().log(e.getStatus());
		}
	}
	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof StructuredSelection) {
			StructuredSelection ss = (StructuredSelection)selection;
			// A multiple selection is logged but not rejected; the first element is still used.
			if (ss.size() != 1) {
				String msg = Messages.getString("GenrenameAction.SizeIsNot1"); //$NON-NLS-1$
				Status status = new Status(
						IStatus.ERROR, pluginId, 0, msg, null);
				log.log(status);
			}
			Object o = ss.getFirstElement();
			// When the element is not a file, the previously recorded file stays in place.
			if (o instanceof IFile) {
				file = (IFile)o;
			} else {
				String msg = Messages.getString("GenrenameAction.SelectionIsNotIFile"); //$NON-NLS-1$
				Status status = new Status(
						IStatus.ERROR, pluginId, 0, msg, null);
				log.log(status);
			}
		}
	}

}
