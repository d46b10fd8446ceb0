/*
 * Adds more title prefixes than the base table view, each with its own cell colour and with the
 * marker removed from the shown text. It also turns a comma-separated "name,url" title into the
 * name followed by a link.
 */
package org.fensafen.xucker.tree.view;

import org.fensafen.xucker.template.TemplateUtil;

/**
 * タブ表記からテーブルを作り出します。
 * タグにリンクが貼っている。
 *
 */

public class Tab2TableViewLink extends Tab2TableView {
	public String getColor(String title){
		String ret = "white";
		// "[" is tested first, so bracketed titles are cyan even when they contain エラー or other
		// markers.
		if(title.startsWith("[")){
			ret = "cyan";
		}else if(title.indexOf("エラー") != -1){
			ret = "red";
		}else if (title.startsWith("!")){
			ret = "magenta";
		}else if (title.startsWith("{param}")){
			ret = "yellow";
		}else if (title.startsWith("(a)")){
			ret = "pink";
		}else if(title.startsWith("(v)")){
			ret = "#77ff77";
		}

		return ret;
	}

	public String getTitle(String title){
		String ret = title;
		// A "name,url" title is rewritten to name plus link before the prefix checks. Without a
		// matching prefix, ret keeps the rewritten title so the link is shown.
		String[] values= TemplateUtil.split(",", title);
		if(values.length > 1){
			title = values[0] + "<br>" + "<a href='"+values[1]+"'>"+values[1]+"</a>";
			ret = title;

		}

		// The prefix checks now test the rewritten title, which starts with the name part of a
		// "name,url" title.
		if(title.startsWith("[") && title.length() > 1){
			title = title.substring(1,title.length()-1);
			int f = title.indexOf(":");
			if(f > 0){
				String head = title.substring(0,f);
				String foot = title.substring(f+1,title.length());
				ret = "[" + head + "]" + "<br>" + foot;
			}
		}else if(title.startsWith("!")){
			ret = title.substring(1,title.length());
		}else if (title.startsWith("(a)")){
			// Removes the three characters of "(a)"; the "(v)" branch below does the same for its
			// marker.
			ret = title.substring(3,title.length());
		}else if(title.startsWith("(v)")){
			ret = title.substring(3,title.length());
		}else if (title.startsWith("{param}")){
			// Removes the seven characters of "{param}", and any commas left in the rest become
			// line breaks.
			title = title.substring(7,title.length());
			ret = TemplateUtil.replaceAll(title, ",", "<br>");
		}
		return ret;
	}
}
