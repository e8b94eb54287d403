/*
 * Stand-in for CDT's MBSCustomPageManager: the properties that the new-project wizard's pages
 * publish, by page id and key, and the custom pages of the wizard that is open.
 */
package org.eclipse.cdt.managedbuilder.ui.wizards;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.wizard.IWizardPage;

public final class MBSCustomPageManager {
	private static final Map<String, Map<String, Object>> properties = new HashMap<>();

	private static final List<IWizardPage> pages = new ArrayList<>();

	private MBSCustomPageManager() {
	}

	public static void addPageProperty(String pageID, String key, Object value) {
		properties.computeIfAbsent(pageID, id -> new HashMap<>()).put(key, value);
	}

	public static Object getPageProperty(String pageID, String key) {
		Map<String, Object> page = properties.get(pageID);
		return page == null ? null : page.get(key);
	}

	public static IWizardPage[] getPages() {
		return pages.toArray(new IWizardPage[0]);
	}

	/** Forgets the pages and properties of the wizard opened before. */
	static void init() {
		properties.clear();
		pages.clear();
	}

	static void addPage(IWizardPage page) {
		pages.add(page);
	}
}
