/*
 * Adds or removes one builder, by name, in a project description's build spec, building a new
 * command array each time and writing it back with setBuildSpec; a null builderId leaves the spec
 * unchanged.
 */
package jp.valsara.toppers.utils;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProjectDescription;

/**
 * ビルダーのユーティリティ機能を提供します.<br> 
 */
public abstract class ToppersUtilsBuilder {

	/**
	 * ビルダーを追加します.<br>
	 * 
	 * @param description プロジェクト
	 * @param builderId   追加するビルダー
	 */
	public static void addBuilder(IProjectDescription description, String builderId) {
		ICommand[] buildSpec = description.getBuildSpec();

		// 既に登録済みは無視
		if (builderId == null) return;
		for (int i = 0; i < buildSpec.length; i++) {
			// The name match is exact, so a builder already present is never added twice.
			if (buildSpec[i].getBuilderName().equals(builderId)) return;
		}

		// ビルダーを追加
		ICommand command = description.newCommand();
		command.setBuilderName(builderId);

		// 配列の末尾に追加
		ICommand[] newBuild = new ICommand[buildSpec.length + 1];
		System.arraycopy(buildSpec, 0, newBuild, 0, buildSpec.length);
		// The new builder goes last and so runs after the existing ones, for example [A, B]
		// becomes [A, B, X].
		newBuild[buildSpec.length] = command;
		description.setBuildSpec(newBuild);
	}
	
	/**
	 * ビルダーを削除します.<br>
	 * 
	 * @param description プロジェクト
	 * @param builderId   削除するビルダー
	 * @return 削除(true)、無し(false)
	 */
	public static boolean removeBuilder(IProjectDescription description, String builderId) {
		ICommand[] buildSpec = description.getBuildSpec();

		// 既に登録済みか？
		if (builderId == null) return false;
		for (int i = 0; i < buildSpec.length; i++) {
			if (buildSpec[i].getBuilderName().equals(builderId)) {
				
				// ビルダーを削除
				ICommand[] newBuild = new ICommand[buildSpec.length - 1];
				System.arraycopy(buildSpec, 0, newBuild, 0, i);
				// Copies the commands before and after index i, for example removing index 1 from
				// [A, B, C] gives [A, C]; only the first match is removed.
				System.arraycopy(buildSpec, i + 1, newBuild, i, buildSpec.length - i - 1);
				description.setBuildSpec(newBuild);
				return true;
			}
		}
		return false;
	}
}
