/*
 * Supplies a tree viewer with a project's folders and the rename definition files inside them.
 * getElements and hasChildren both delegate to getChildren. getChildren lists a container's
 * members, keeps folders and projects, and keeps only those files whose names end in
 * "_rename.def". Parent lookup is not supported.
 */
package jp.valsara.toppers.utils.rename.popup.actions;

import java.util.ArrayList;

import jp.valsara.toppers.utils.rename.RenamePlugin;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * リネーム定義ファイルのツリー内容を提供します。
 */
public class DefFindContentProvider implements ITreeContentProvider {

	/**
	 * 破棄。
	 */
	@Override
	public void dispose() {
		// 無処理
	}

	/**
	 * 指定された要素の子要素を返します。
	 * 
	 * @param parentElement 親要素
	 * @return 要素の子要素の集合
	 */
	@Override
	public Object[] getChildren(final Object parentElement) {
		// Elements that are not containers, files included, get an empty array, so they show as
		// leaves.
		if (parentElement instanceof IContainer) {
			// プロジェクト・ディレクトリなどの場合は子要素を返す
			ArrayList<Object> list = new ArrayList<Object>();
			try {
				IResource[] resources = ((IContainer) parentElement)
						.members();
				for (int i = 0; i < resources.length; i++) {
					// A folder is listed even if it holds no definition file; hasChildren then
					// returns false for it.
					if (resources[i] instanceof IFolder
							|| resources[i] instanceof IProject) {
						list.add(resources[i]);
					} else if (resources[i] instanceof IFile) {
						// ファイルの場合は名前を参照し、選択可能なファイルのみフィルターします。
						IFile file = (IFile) resources[i];
						// The suffix test is case-sensitive: "abc_rename.def" is kept, while
						// "abc.def" and "abc_RENAME.def" are dropped. Keeping this suffix also
						// guarantees the underscore that makeDefDictionary needs for its prefix.
						if (file.getName().endsWith("_rename.def")) {
							list.add(resources[i]);
						}
					}
				}
				return list.toArray();
			} catch (CoreException e) {
				// If the members cannot be read, the failure is logged and the element falls
				// through to the empty result.
				String pluginName = RenamePlugin.getDefault().getBundle()
						.getSymbolicName();
				Status s = new Status(Status.ERROR, pluginName, 0,
						Messages
								.getString("DefFindContentProvider.FailedToGetMembers"),
						e);
				RenamePlugin.getDefault().getLog().log(s);
			}
		}
		return new Object[] {};
	}

	/**
	 * 指定された要素の親要素を返します。
	 * 
	 * @param element ある要素
	 * @return 親要素
	 */
	@Override
	public Object getParent(final Object element) {
		// 親要素の参照は想定しないので無視
		return null;
	}

	/**
	 * 指定された要素が子要素をもつかを返します。
	 * 
	 * @param element ある要素
	 * @return 要素が子要素を持つかの真偽値
	 */
	@Override
	public boolean hasChildren(final Object element) {
		boolean bool = false;

		// The member listing is rebuilt on every call, so the cost grows with the size of the
		// folder.
		Object[] objects = getChildren(element);
		if (objects.length > 0) {
			bool = true;
		}
		return bool;
	}

	/**
	 * 指定されたトップレベルの要素の配列を返します。
	 * 
	 * @param inputElement すべてのナビゲータ要素を含むオブジェクト
	 * @return ナビゲータのツリーのトップにある要素の集合を返します。
	 */
	@Override
	public Object[] getElements(final Object inputElement) {
		return getChildren(inputElement);
	}

	/**
	 * 入力された 'Viewer' が変更されたことを通知します。
	 * 
	 * @param viewer ビューア
	 * @param oldInput 古い入力データ
	 * @param newInput 新しい入力データ
	 */
	@Override
	public void inputChanged(final Viewer viewer, final Object oldInput,
			final Object newInput) {
		// 無処理
	}
}
