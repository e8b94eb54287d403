/*
 * Action for a selected object. selectionChanged remembers the last C source element selected, and
 * run opens the rename wizard for it in a wizard dialog.
 */
package jp.valsara.toppers.utils.rename.popup.actions;

import org.eclipse.cdt.core.model.ISourceReference;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * 選択されたソースファイルに対してリネームを行うアクションです。
 * リネーム定義ファイルを選択するウィザードを起動します。詳細は<code>RenameWizard</code>を参照してください。
 * 
 * @see RenameWizard
 */
public class RenameAction implements IObjectActionDelegate {
	/**
	 * It stays null until a source element is selected. A selection of any other kind leaves the
	 * previous value in place.
	 */
	private ISourceReference selectedFile;

	/**
	 * コンストラクタ
	 */
	public RenameAction() {
		// 特にコンストラクタによる初期化は無し
	}

	public void setActivePart(final IAction action,
			final IWorkbenchPart targetPart) {
		// 無処理
	}

	public void run(final IAction action) {
		RenameWizard wizard = new RenameWizard(selectedFile);

		Shell shell = new Shell();

		WizardDialog dialog = new WizardDialog(shell, wizard);

		// open blocks until the dialog is closed.
		dialog.open();
		shell.dispose();
	}

	public void selectionChanged(final IAction action, final ISelection selection) {
		if (selection instanceof StructuredSelection) {
			Object selected = ((StructuredSelection) selection)
					.getFirstElement();
			if (selected instanceof ISourceReference) {
				selectedFile = (ISourceReference) selected;
			}
		}
	}

}
