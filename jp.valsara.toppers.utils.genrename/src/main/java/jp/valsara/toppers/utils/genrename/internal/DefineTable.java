/*
 * Reads a rename definition text into an ordered table and renders that table as C header text.
 * buildDefine parses the stream line by line: a line starting with "#" becomes a comment block,
 * and any other non-empty line becomes a name. getContents then wraps the items in an include
 * guard, either defining each name to a "_kernel_" prefixed name or undefining it. getContents
 * leaves the table unchanged, so it can be called once per mode after a single buildDefine.
 */
package jp.valsara.toppers.utils.genrename.internal;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import jp.valsara.toppers.utils.genrename.GenrenamePlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * <code>xxx_rename.def</code>を読み出しデータを格納するためのテーブル。
 * 
 * 
 */
public class DefineTable {
	/**
	 * Holds Comment and Function items in read order; getContents checks each element's type
	 * before rendering it.
	 */
	final Vector table = new Vector();
	/**
	 * Creating a table requires the plugin's shared instance to exist already.
	 */
	private final String pluginId = GenrenamePlugin.getDefault().getBundle().getSymbolicName();
	/*
	 * アブストラクトインナークラス <code>Item</code>
	 * 
	 */
	abstract class Item {
		/**
		 * テーブルに追加するすべてのアイテムのコンストラクタ。直接生成しない。
		 * @param line アイテムの行データ
		 */
		Item(String line) {
			this.line = line;
		}
		/**
		 * Comment ignores the flag, while Function picks the define or undef form from it.
		 */
		abstract String getContents(boolean rename);
		protected String line;
	}
	
	/*
	 * インナークラス <code>Comment</code>
	 * 
	 */
	class Comment extends Item {
		Comment(String line) {
			super(line);
		}
		String getContents(boolean rename) {
			StringBuffer s = new StringBuffer();
			s.append("\n/*\n *  ");
			s.append(line); //コメント内容
			s.append("\n */\n");
			return s.toString();
		}
	}
	/*
	 * インナークラス <code>Function</code>
	 * 
	 */
	class Function extends Item {
		String prefix;
		
		Function(String prefix, String line) {
			super(line);
			this.prefix = prefix;
		}
		private String getRenameContents() {
			// For "act_tsk" this yields "#define act_tsk _kernel_act_tsk\n".
			StringBuffer s = new StringBuffer();
			s.append("#define "); //#defineとスペース
			s.append(line); //カーネル関数
			s.append(" _kernel_"); //スペースと前置詞
			s.append(line); //カーネル関数
			s.append('\n');
			return s.toString();
		}
		private String getUnrenameContents() {
			// For "act_tsk" this yields "#undef act_tsk\n".
			StringBuffer s = new StringBuffer();
			s.append("#undef "); //#undefとスペース
			s.append(line); //カーネル関数
			s.append('\n');
			return s.toString();
		}
		String getContents(boolean rename) {
			return rename ? getRenameContents() : getUnrenameContents();
		}
	}
	
	String prefix;
	/**
	 * コンストラクタ
	 * @param name 読み込み元ファイル名のプレフィックス。
	 */
	public DefineTable(String name) {
		prefix = name;
	}
	/**
	 * テーブルの内容を<code>rename</code>引数で
	 * 指定された内容のテキストにして返す。
	 * @param rename <code>true</code>の時は<code>xxx_rename.h</code>
	 *               の、<code>false</code>の時は
	 *               <code>xxx_unrename.h</code>の内容を返す。 
	 * @return 前記ファイルの内容のテキスト
	 * @throws CoreException テーブルに<code>Item</code>以外の
	 * 					オブジェクトが含まれていた場合。
	 */
	public InputStream getContents(boolean rename) throws CoreException {
		final int size = table.size();
		StringBuffer guardName = new StringBuffer();
		// The guard name is the uppercased prefix plus a mode suffix, e.g. "kernel" gives
		// "KERNEL_RENAME_H_" and the macro "_KERNEL_RENAME_H_".
		guardName.append(prefix.toUpperCase());
		if (rename) {
			guardName.append("_RENAME_H_");
		} else {
			guardName.append("_UNRENAME_H_");
		}
		StringBuffer buf = new StringBuffer();
		buf.append("/* This file is generated from ");
		buf.append(prefix);
		buf.append("_rename.def by genrename. */\n\n");
		buf.append("#ifndef _"); 
		buf.append(guardName);
		buf.append('\n');
		buf.append("#define _");
		buf.append(guardName);
		buf.append('\n');
		// A non-Item element aborts with CoreException, so no partial stream is ever returned.
		for (int i = 0; i < size; i++) {
			final Object o = table.get(i);
			if (o instanceof Item) {
				buf.append(((Item)o).getContents(rename));
			} else {
				String msg = Messages.getString("DefineTable.DefineTableIsBroken");
				Status status = new Status(
						IStatus.ERROR, pluginId, 0, msg, null);
				throw new CoreException(status);
			}
		}
		buf.append("\n#endif /* _");
		buf.append(guardName);
		buf.append(" */\n");
		// Converts with the platform default charset, matching how buildDefine decodes its input.
		return new ByteArrayInputStream(buf.toString().getBytes());
	}
	/**
	 * <code>xxx_rename.def</code>
	 * のファイルの内容テキストデータを読み込み、
	 * テーブルに内容を反映させる。
	 * @param in 読み込むストリーム
	 * @throws CoreException 読み込みに失敗した場合
	 */
	public void buildDefine(InputStream in) throws CoreException {
		// Decodes with the platform default charset; the stream is not closed here and stays owned
		// by the caller.
		BufferedReader r = new BufferedReader(new InputStreamReader(in));
		while (true) {
			String s;
			try {
				s = r.readLine();
			} catch (IOException e) {
				String msg = Messages.getString("DefineTable.ReadlineFailed");
				Status status = new Status(
						IStatus.ERROR, pluginId, 0, msg, e);
				throw new CoreException(status);
			}
			if (s == null) break;
			if (s.length() == 0) continue;
			// Only the leading "#" is dropped and the rest is trimmed, so "# task ids" becomes the
			// comment "task ids".
			if (s.startsWith("#")) {
				s = s.substring(1);
				String comment = s.trim();
				table.add(new Comment(comment));
				continue;
			}
			// The whole trimmed line becomes one name, including any inner whitespace.
			String line = s.trim();
			table.add(new Function("", line));
		}
	}
}
