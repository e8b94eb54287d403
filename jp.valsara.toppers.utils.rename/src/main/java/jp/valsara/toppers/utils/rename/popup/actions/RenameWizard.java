/*
 * Wizard that connects the UI to the renaming. addPages builds the definition-file page rooted at
 * the selected file's project. performFinish passes the chosen file and the selected source to
 * RenamePerformer.action, whose result decides whether the dialog closes.
 */
package jp.valsara.toppers.utils.rename.popup.actions;

import jp.valsara.toppers.utils.rename.core.RenamePerformer;

import org.eclipse.cdt.core.model.ISourceReference;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.Wizard;

/**
 * TOPPERSのオプション rename の project_xxx_rename.def パスを指定するためのウィザードです。
 * UI 用の処理のみ提供します。実際の機能については<code>RenamePerformer</code>クラスを参照してください。
 * 
 * @see RenamePerformer
 */
public class RenameWizard extends Wizard {

	ISourceReference selectedFile;

	private DefFindWizardPage page;

	/**
	 * コンストラクタ
	 * 
	 * @param selectedFile リネーム対象の選択ファイル
	 */
	public RenameWizard(final ISourceReference selectedFile) {
		super();
		this.selectedFile = selectedFile;
		this.setWindowTitle(Messages.getString("RenameWizard.WindowTitle"));
	}

	public void addPages() {
		// The project comes from the translation unit's resource, so only definition files inside
		// that project can be picked.
		IProject project = selectedFile.getTranslationUnit().getResource()
				.getProject();
		// プロジェクトに含まれるリネーム定義ファイルを選択するページを定義
		page = new DefFindWizardPage(
				Messages.getString("RenameWizard.SelectRenameDefinitionFile"),
				project);
		addPage(page);
	}

	/**
	 * リネーム定義ファイルを選択し終わったタイミングで実行されます。
	 * リネーム定義ファイルをもとに、実際のリネーム処理を呼び出します。
	 * @return 成功の真偽
	 */
	@Override
	public boolean performFinish() {
		// Finish is enabled only when every page is complete, and this page is complete only with
		// a file selected, so defFile is non-null here.
		IFile defFile = page.getSelectedDefFile();
		RenamePerformer performer = new RenamePerformer();
		// A false result keeps the dialog open after the failure has been logged.
		return performer.action(this.selectedFile, defFile);
	}

}
