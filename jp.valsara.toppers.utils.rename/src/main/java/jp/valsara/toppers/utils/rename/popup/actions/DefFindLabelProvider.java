/*
 * Gives tree entries their text and their workbench icon. Files and folders are labelled by name;
 * files, folders and projects get the matching shared image.
 */
package jp.valsara.toppers.utils.rename.popup.actions;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * リネーム定義ファイルのラベルを提供します。
 */
public class DefFindLabelProvider extends LabelProvider {
	/**
	 * 指定された要素の文字ラベルを返します。
	 * 
	 * @param element 要素
	 * @return ラベル識別名を返します。
	 */
	public String getText(final Object element) {
		// Any element other than a file or folder keeps this localized fallback text.
		String str = Messages.getString("DefFindLabelProvider.Error");
		if (element instanceof IFile) {
			// ファイルの場合はファイル名
			str = ((IFile) element).getName();
		} else if (element instanceof IFolder) {
			// フォルダの場合はフォルダ名
			str = ((IFolder) element).getName();
		}
		return str;
	}

	/**
	 * イメージ情報を返します。
	 * 
	 * @param element 要素
	 * @return イメージを返します。
	 */
	public Image getImage(final Object element) {

		// ワークベンチのイメージを取得します。
		ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
		// イメージは各実装に基づいて取得します。
		if (element instanceof IFile) {
			return images.getImage(ISharedImages.IMG_OBJ_FILE);
		} else if (element instanceof IFolder) {
			return images.getImage(ISharedImages.IMG_OBJ_FOLDER);
		} else if (element instanceof IProject) {
			return images.getImage(ISharedImages.IMG_OBJ_PROJECT);
		} else {
			// Other elements get LabelProvider's default image, which is null.
			return super.getImage(element);
		}
	}
}
