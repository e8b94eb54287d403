/*
 * Adds a page to the CDT managed-project wizard that lists templates for the project type chosen
 * on the platform page and publishes the chosen one for TemplateOperation. Whenever the page
 * becomes visible, it compares the current projectType property with the type it last listed. When
 * the type has changed, it rebuilds the list from those template elements of its extension point
 * that have a projectType child matching the type or "*". The list widget and templateElements are
 * filled in the same order, so a selection index maps straight to an element, which is stored
 * under PAGE_ID and SELECTION.
 */
package jp.valsara.toppers.kernels.managedbuild.ui;

import java.util.ArrayList;

import org.eclipse.cdt.managedbuilder.ui.wizards.MBSCustomPage;
import org.eclipse.cdt.managedbuilder.ui.wizards.MBSCustomPageManager;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

public class TemplateWizardPage extends MBSCustomPage {

	private Composite composite;
	private String description;
	private ImageDescriptor imageDescriptor;
	private String title;
	private String errorMessage;

	private List templateList;
	/**
	 * Extension point whose template elements supply the listed templateProvider entries.
	 */
	private final String OPERATION_ID ="jp.valsara.toppers.kernels.templateOperation";
	
	// TemplateWizardPageでそのページの内容である選択されたテンプレートの
	// extension element をセットする．
	// オペレーションのrunの中でgetする．
	static final String PAGE_ID = "jp.valsara.toppers.kernels.makeTemplatePage";
	/**
	 * Property key under PAGE_ID holding the selected templateProvider element, or null;
	 * TemplateOperation reads it back.
	 */
	static final String SELECTION = "selection";
	
	/**
	 * Runs in parallel with the rows of the list widget: entry i here is the element behind row i.
	 */
	private IConfigurationElement[] templateElements;

	/**
	 * Project type the list was last built for; it starts as null.
	 */
	private String projectType;
	
	public TemplateWizardPage() {
		super(PAGE_ID);
		title = "Templates selection";
	}

	/**
	 * Always complete, so the wizard can finish with no template chosen, in which case
	 * TemplateOperation does nothing.
	 */
	protected boolean isCustomPageComplete() {
		return true;
	}

	public String getName() {
		return "name";
	}

	/**
	 * The widgets are created empty; the rows are filled in setVisible.
	 */
	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new FillLayout());
		
		new Label(composite, SWT.NONE).setText("Template selection.");
		
		templateList = new List(composite, SWT.SINGLE|SWT.V_SCROLL|SWT.BORDER);
		
		templateList.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				// With SWT.SINGLE this is the index of the one selected row, used directly as an
				// index into templateElements.
				int index = templateList.getSelectionIndex();
				MBSCustomPageManager.addPageProperty(PAGE_ID,SELECTION,
						templateElements[index]);
			}
			
		});
		
		
	}

	public void dispose() {

	}

	public Control getControl() {
		return composite;
	}

	public String getDescription() {
		return description;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public Image getImage() {
		// Null while the page is not attached to a wizard.
		IWizard wizard = getWizard();
		if (wizard != null)
			return wizard.getDefaultPageImage();
		return null;
	}

	public String getMessage() {
		return "Select the environment template."; //$NON-NLS-1$
	}

	public String getTitle() {
		return title;
	}

	public void performHelp() {
		// 何しない．

	}

	public void setDescription(String description) {
		this.description = description;
		// Refreshes the title bar so the new description shows at once; the page must already
		// belong to a wizard with a container.
		getWizard().getContainer().updateTitleBar();
	}

	public void setImageDescriptor(ImageDescriptor image) {
		imageDescriptor = image;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setVisible(boolean visible) {
		composite.setVisible(visible);
		
		// アクティブになるとテンプレート一覧を作成．
		
		if(visible){
			
			// プロジェクト種別を確認する．確認済みなら何もしない．
			
			String currentProjectType = (String)MBSCustomPageManager.getPageProperty(
					"org.eclipse.cdt.managedbuilder.ui.wizard.platformPage","projectType");
			
			// リストを更新しなくてもいいときは何もしない．
			if(currentProjectType == projectType){
				// The comparison is by reference, so only the same String object, or two nulls,
				// skips the rebuild.
				return;
			}
			
			projectType = currentProjectType;
			
			templateList.removeAll();
			// Clearing the stored selection keeps TemplateOperation from receiving an element
			// picked from a list built for another project type.
			MBSCustomPageManager.addPageProperty(PAGE_ID,SELECTION,null);
			
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			IExtensionPoint extensionPoint =
				registry.getExtensionPoint(OPERATION_ID);
			IExtension[] extensions = extensionPoint.getExtensions();
			ArrayList elementList = new ArrayList();

			for(int j = 0; j < extensions.length; j++){
				IConfigurationElement[] elements;
				elements = extensions[j].getConfigurationElements();
				for(int i = 0; i < elements.length; i++){
					// 要素がtemplateなら次に進む．
					if(elements[i].getName().equals("template")){
						// 属性の projectTypeId と一致したら，
						IConfigurationElement[] projectTypes =
							elements[i].getChildren("projectType");
						boolean flagMatch = false;
						for(int k = 0; k < projectTypes.length; k++){
							String id = projectTypes[k].getAttribute("projectTypeId");
							// "*" matches every project type, and a projectType child without
							// projectTypeId never matches.
							if(id != null && (id.equals(projectType) || id.equals("*"))){
								flagMatch = true;
								break;		
							}
						}

						if(flagMatch){
							// templateProviderのリストを取り出す．
							// name属性をラベルにする．
							IConfigurationElement[] templateProviders =
								elements[i].getChildren("templateProvider");
							for(int k = 0; k < templateProviders.length; k++){
								String name =
									templateProviders[k].getAttribute("name");
								// The element and its label are added together, which keeps the
								// element list and the widget rows in step.
								elementList.add(templateProviders[k]);
								templateList.add(name);
							}
						}
					}
				}
						
			}
			// リストを矛盾なく使えるように配列に入れる．
			templateElements = new IConfigurationElement[elementList.size()];
			// toArray fills the presized array, giving templateElements exactly one entry per
			// widget row.
			templateElements = (IConfigurationElement[])elementList.toArray(templateElements);
			
			// The list content has changed, so the title and buttons are refreshed.
			getWizard().getContainer().updateTitleBar();
			getWizard().getContainer().updateButtons();
		}
	}

	/**
	 * Clears the error message and refreshes title and buttons; the page must already belong to a
	 * wizard.
	 */
	public void modifyText(ModifyEvent e) {
		IWizard wizard;
		errorMessage = null;
		wizard = getWizard();
		wizard.getContainer().updateTitleBar();
		wizard.getContainer().updateButtons();
	}

}
