/*
 * Finds, in the Eclipse extension registry, the configuration element whose kernel and role
 * attributes equal the requested pair, and turns its path attribute into a path through
 * PathConverter.asShort, relative to the bundle that contributed the element. All other makefile
 * generation is inherited from GnuMakefileGenerator; the attribute-name fields exist only to feed
 * the lookup in getCfgPath.
 */
package jp.valsara.toppers.kernels;

import jp.valsara.core.PathConverter;

import org.eclipse.cdt.managedbuilder.makegen.gnu.GnuMakefileGenerator;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * 各カーネルのパスを設定したMake用ファイルの設定ファイルを自動生成します．
 *
 */

@SuppressWarnings("restriction")
public class ToppersMakefileGenerator extends GnuMakefileGenerator {

	/**
	 * kernel configuration info: configuration name
	 */
	public final String CFG_ATTR_KERNEL =  "kernel";	//$NON-NLS-1$
	/**
	 * kernel configuration info: role 
	 */
	public final String CFG_ATTR_ROLE = "role";			//$NON-NLS-1$
	public final String CFG_ATTR_PATH = "path";			//$NON-NLS-1$
	public final String EXTENSION_POINT_ID =
		"jp.valsara.toppers.kernels.configurator";//$NON-NLS-1$
			
	/**
	 * 指定のTOPPERS/RTOSについてそのTOPPERS/RTOSのMakefileの設定ファイルのパスを返します．
	 * @param name TOPPERS/RTOSの名前
	 * @param role TOPPERS/RTOSが供える機能
	 * @return Makefileの設定ファイルの場所．見つからなければnull．
	 *@see jp.valsara.core.PathConverter
	 */
	protected String getCfgPath(String name, String role){
		
		// Both arguments are the receivers of equals calls against attribute values, so a null
		// would throw later; Assert fails fast with an AssertionFailedException instead.
		Assert.isNotNull(name);
		Assert.isNotNull(role);
		// 指定のTOPPERS/RTOSを取り出す．見つからなければ終了する．
		IExtensionPoint extensionPoint =
			Platform.getExtensionRegistry().getExtensionPoint(EXTENSION_POINT_ID);
		IExtension[] extensions = extensionPoint.getExtensions();
		IConfigurationElement[] configurationElements;
		IConfigurationElement configurationElement = null;
		// Every configuration element of every extension is visited; getAttribute gives null for a
		// missing attribute and name.equals(null) is false, so elements lacking kernel or role
		// never match.
		for (int i = 0; i < extensions.length; i++){
			configurationElements = extensions[i].getConfigurationElements();
			for (int j = 0; j < configurationElements.length; j++){
				if (name.equals(configurationElements[j].getAttribute(CFG_ATTR_KERNEL))){
					if (role.equals(configurationElements[j].getAttribute(CFG_ATTR_ROLE))) {
						if (configurationElement != null) {
							// TODO 設定ファイルが２つ以上ある場合，エラーとして処理する．
							
						}
						// Each match replaces the previous one, so when several elements share the
						// same kernel and role the last one visited is returned.
						configurationElement = configurationElements[j];
					}
				}
			}
		}
		
		if (configurationElement == null) {
			return null;
		}
		
		// configurationElement が見つかったらnamespaceとpathを取り出して
		// namespaceのpath相対でpathを返す．
		Bundle bundle =
			Platform.getBundle(configurationElement.getContributor().getName());
		// The contributor name is the symbolic name of the contributing bundle, so the path
		// attribute is resolved against that bundle.
		String resultPath = configurationElement.getAttribute(CFG_ATTR_PATH);
		return PathConverter.asShort(bundle, resultPath);
	}
	

}
