/*
 * A single wizard page where the user picks a rename definition file from a tree rooted at the
 * project. A selection listener stores the chosen file in selectedDefFile and switches the error
 * message. isPageComplete and getSelectedDefFile both read that field, so Finish uses the file
 * selected last.
 */
package jp.valsara.toppers.utils.rename.popup.actions;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

/**
 * リネーム定義ファイル選択のためのウィザードページです。
 */
public class DefFindWizardPage extends WizardPage {
	/**
	 * This is the tree's root, passed to the viewer as input.
	 */
	private IProject project;

	private TreeViewer tv;

	/**
	 * It stays null until a file is selected, and it is reset to null whenever a non-file is
	 * selected.
	 */
	private IFile selectedDefFile;

	/**
	 * コンストラクタ
	 * 
	 * @param pageName リネームウィザードのページ名
	 * @param project リネーム対象のファイルがあるプロジェクト
	 */
	DefFindWizardPage(final String pageName, final IProject project) {
		super(pageName);
		setTitle(pageName);
		// The error message is shown from the start, because no file is selected yet.
		setErrorMessage(Messages
				.getString("DefFindWizardPage.SelectAnFileWhichHasDefExtension"));
		this.project = project;
	}

	public void createControl(final Composite parent) {
		// ツリービューア
		tv = new TreeViewer(parent);
		// コンテントプロバイダ : DefFindContentProvider
		tv.setContentProvider(new DefFindContentProvider());
		// ラベルプロバイダ : DefFindLabelProvider
		tv.setLabelProvider(new DefFindLabelProvider());
		// ツリーに含まれるプロジェクト
		tv.setInput(project);
		// ISelectionChangedListener オブジェクトの追加
		tv.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(final SelectionChangedEvent event) {
				ISelection selection = event.getSelection();
				if (selection instanceof StructuredSelection) {
					// Only the first selected element counts.
					Object selected = ((StructuredSelection) selection)
							.getFirstElement();
					// The content provider offers only "_rename.def" files, so any IFile selected
					// here is a definition file.
					if (selected instanceof IFile) {
						selectedDefFile = (IFile) selected;
						setErrorMessage(null);
						setPageComplete(true);
					} else {
						selectedDefFile = null;
						setErrorMessage(Messages
								.getString("DefFindWizardPage.SelectAnFileWhichHasDefExtension"));
						setPageComplete(false);
					}
				}
			}
		});
		// コントロールの設定
		setControl(parent);
	}

	/**
	 * The answer comes from selectedDefFile alone, so flags set through setPageComplete do not
	 * affect it.
	 */
	public boolean isPageComplete() {
		if (selectedDefFile != null) {
			return true;
		}
		return false;
	}

	/**
	 * リネーム定義ファイルを取得します。
	 * @return リネーム定義ファイル
	 */
	public IFile getSelectedDefFile() {
		return selectedDefFile;
	}
}
