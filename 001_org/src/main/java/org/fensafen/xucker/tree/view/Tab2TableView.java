/*
 * Renders a StringTree as an HTML table with one row per depth level, where each cell spans as
 * many columns as its subtree has leaves. view first pads every short branch with empty children
 * down to the deepest leaf level, which changes the tree passed in. It then collects each level's
 * nodes left to right with getLevelTree and sizes each cell's colspan with countTDSize. myInt is a
 * mutable int box that the recursive counters share in place of a return value. getColor and
 * getTitle choose a cell's colour and text from prefixes in its title, and Tab2TableViewLink
 * overrides both.
 */
package org.fensafen.xucker.tree.view;

import java.util.Vector;

import org.fensafen.xucker.tree.StringTree;
import org.fensafen.xucker.tree.StringTreeViewer;

/**
 * タブ表記からテーブルを作り出します。
 */

public class Tab2TableView  implements StringTreeViewer {

	public class myInt{
		int value;
		public myInt(int value) {
			super();
			this.setValue(value);
		}
		public int getValue() {
			return value;
		}
		public void setValue(int value) {
			this.value = value;
		}
	}

	public String view(StringTree rootTree){
		String ret = "";
		ret += "<table border=1>";

		Vector bottomTree = new Vector();
		getLevelTree(bottomTree, getMaxDepth(rootTree), rootTree);

		for (int i = 0; i < bottomTree.size(); i++) {
			StringTree tree = (StringTree)bottomTree.elementAt(i);
		}

		myInt m = new myInt(1);
		countTDSize(m, rootTree);

		int depth = getMaxDepth(rootTree);
		System.out.println("depth!:"+depth);

		// Padding must come before the row loop, so that every column reaches the last row and the
		// row widths add up.
		fixTree(depth, rootTree);

		// getLevelTree skips the root, so the root never gets a cell of its own.
		for (int i = 0; i <= depth; i++) {
			Vector vec = new Vector();
			getLevelTree(vec, i, rootTree);

			ret += "<tr>";
			for (int j = 0; j < vec.size(); j++) {
				StringTree tree = (StringTree) vec.elementAt(j);

				// countTDSize adds to whatever m already holds, so m is reset to 1 before each
				// cell's count.
				m.setValue(1);
				countTDSize(m, tree);

				String color = getColor(tree.getTitle());
				String title = getTitle(tree.getTitle());

				ret += "<td  align='center' colspan="+m.getValue()+" bgcolor="+color+">"+title+"</td>";
			}
			ret += "</tr>";
		}

		ret += "</table>";
		return ret;
	}

	public String getColor(String title){
		String ret = "white";
		// The "(v)" check comes first, so a "(v)" title that also contains エラー is green, not red.
		if(title.startsWith("(v)")){
			ret = "green";
		}else if(title.indexOf("エラー") != -1){
			ret = "red";
		}else if (title.startsWith("!")){
			ret = "magenta";
		}

		return ret;
	}

	public String getTitle(String title){
		String ret = title;
		if(title.startsWith("[") && title.length() > 1){
			// Drops the leading "[" and the closing "]", so "[a:b]" becomes "a:b". This needs a
			// length of at least 2.
			title = title.substring(1,title.length()-1);
			int f = title.indexOf(":");
			// f > 0 requires a non-empty head; with no colon, or a colon first, the original
			// bracketed title is returned unchanged.
			if(f > 0){
				String head = title.substring(0,f);
				String foot = title.substring(f+1,title.length());
				ret = "[" + head + "]" + "<br>" + foot;
			}
		}else if(title.startsWith("!")){
			ret = title.substring(1,title.length());
		}
		return ret;
	}

	/**
	 * このメソッドはrootTreeを受け取り、最大深さになるようにツリーを補正します。
	 * @param maxDepth 設定したい最大の深さ
	 * @param tree
	 */
	public void fixTree ( int maxDepth, StringTree tree ){
		if(tree.countChildren()>0){
			for (int i = 0; i < tree.countChildren(); i++){
				fixTree(maxDepth,(StringTree)tree.getChildrenAt(i));
			}
		}else{
			// An empty child is added and the same node is visited again; it now has a child, so
			// recursion descends one level at a time until getLevel reaches maxDepth.
			if(tree.getLevel()<maxDepth){
				tree.addStringTree("");
				fixTree(maxDepth,tree);
			}
		}
	}

	public void countTDSize(myInt mInt, StringTree tree){
		if(tree.countChildren()>0){
			// Each internal node adds children-1 to a count that starts at 1, so the total is the
			// leaf count. For a node with two children, one of them holding three leaves: 1 + 1 +
			// 2 = 4.
			mInt.setValue(tree.countChildren() -1 + mInt.getValue());
			for (int i = 0; i < tree.countChildren(); i++){
				countTDSize(mInt,(StringTree)tree.getChildrenAt(i));
			}
		}else{
			// do nothing.
		}
	}

	/**
	 * このメソッドはtreeを受け取り、指定したレベルのツリーをvectorに追加します。
	 * @param vector
	 * @param depth 取得したいレベル
	 * @param tree
	 */
	public void getLevelTree(Vector vector, int depth,  StringTree tree){
		int treeLevel = tree.getLevel();
		// The walk is pre-order, so nodes arrive in the same left-to-right order as the cells in
		// the row above.
		if( (treeLevel == depth) && (!tree.isRoot()) ){
			vector.addElement(tree);
		}

		if(tree.countChildren()>0){
			for (int i = 0; i < tree.countChildren(); i++){
				getLevelTree(vector, depth, (StringTree)tree.getChildrenAt(i));
			}
		}
	}

	/**
	 * このメソッドはrootTreeを受け取り、最大深さを返します。
	 * @param tree
	 */
	public int getMaxDepth(StringTree tree){
		myInt integer = new myInt(0);
		countLevel(integer, tree);
		return integer.getValue();
	}

	public void countLevel(myInt level, StringTree tree){
		if(tree.countChildren()>0){
			for (int i = 0; i < tree.countChildren(); i++){
				countLevel(level,(StringTree)tree.getChildrenAt(i));
			}
		}else{
			int treeLevel = tree.getLevel();
			// Only leaves are compared and the box starts at 0, so the result is the highest leaf
			// level, or 0 if no leaf is deeper.
			if(treeLevel > level.getValue()){
				level.setValue(treeLevel);
			}
		}

	}
}
