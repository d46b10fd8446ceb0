package org.fensafen.xucker.tree;

import java.util.Vector;

/**
 * Builds a StringTree from indented text, one node per line.
 */
public class StringTreeBuilder {
	public static final int MAX_DEPTH = 1000;
	private String _splitWord;
	
	 public StringTreeBuilder(){
		 setSplitWord("\t");
	 }
	 public StringTreeBuilder(String word){
		 setSplitWord(word);
	 }
	 
	/**
	 * public StringTree create(String baseLine, String lineSeparator) .
	 * <p>
	 * <blockquote><pre>
	 * baseLineでstringtreeを作成
	 * </pre></blockquote><p>
	 * @param String baseLine
	 * @param String lineSeparator
	 * @return StringTree
	 */
	public StringTree create(String baseLine, String lineSeparator){
		String[] lines = split(lineSeparator,baseLine);
		
		// The root holds an empty line, so it is level 0 and getText skips it.
		StringTree rootTree = new StringTree("");
		rootTree.setSplitWord(_splitWord);
		// Slot k+1 holds the latest node of level k; slot 0 is the root. Lines with MAX_DEPTH or
		// more leading split words are skipped.
		StringTree[] levels = new StringTree[MAX_DEPTH+1];
		levels[0] = rootTree;
		for(int i=0;i<lines.length;i++){
			StringTree newTree = new StringTree(lines[i]);
			// Each node counts its level in this builder's split word.
			newTree.setSplitWord(_splitWord);
			int level = newTree.getLevel();
			if(level<MAX_DEPTH){
				levels[level+1]=newTree;
				// Deeper slots belong to earlier branches and no longer take children.
				for(int k=level+2;k<levels.length;k++)levels[k]=null;

				StringTree parentTree = levels[0];
				// The parent is the nearest filled slot at or below this level: for "a", "\tb",
				// "\t\tc", "d", c goes under b and d under the root.
				for(int j=level;j>=0;j--){
					parentTree = levels[j];
					if(parentTree!=null)break;
				}
				addTree(parentTree,newTree);
			}
		}
		// Only the top node built here is marked as root.
		rootTree.root=true;
		return rootTree;
	}
	/**
	 * public StringTree create(String base) .
	 * <p>
	 * <blockquote><pre>
	 * baseでstringtreeを作成（行区切りはline.separator）
	 * </pre></blockquote><p>
	 * @param String base
	 * @return StringTree
	 */
	public StringTree create(String base){
		// Text using other line endings is not split at them.
		return create(base,System.getProperty("line.separator"));
	}
	
	/**
	 * public void addTree(StringTree parent, StringTree child) .
	 * <p>
	 * <blockquote><pre>
	 * 親Treeに子Treeを追加する。同時に双方のparent-Tree設定も行う
	 * </pre></blockquote><p>
	 * @param StringTree parent
	 * @param StringTree child
	 * @return 
	 */
	public void addTree(StringTree parent, StringTree child){
		// Links both directions; addStringTree alone leaves the child's parent unset.
		parent.addStringTree(child);
		child.setStringTreeParent(parent);
	}
	
	/**
	 * String[] split(String splitW,String baseW){...} .
	 * <p>
	 * <blockquote><pre>
	 * baseWをsplitWで分割する。
	 * </pre></blockquote><p>
	 * @param String splitW
	 * @param String baseW
	 * @return String[]
	 */
	private static final String[] split(String splitW,String baseW){
		// Empty pieces between separators are kept, a trailing separator adds nothing, and empty
		// input gives no elements: split("\n", "a\n\nb\n") is {"a", "", "b"}. splitW must not be
		// empty, or the loop never advances.
		Vector vec = new Vector();
		int findN = 0;
		int lastN = 0;
		String st = null;
		while (true) {
			lastN = baseW.indexOf(splitW, findN);
			if (lastN == -1) {
				if (findN < baseW.length()) {
					String lastW = baseW.substring(findN, baseW.length());
					vec.addElement(lastW);
				}
				break;
			}
			st = baseW.substring(findN, lastN);
			vec.addElement(st);
			if(st.equals(splitW))st=null;
			findN = lastN + splitW.length();
		}
		int vSize = vec.size();
		String[] retSt = new String[vSize];
		for (int i = 0; i < vSize; i++) {
			retSt[i] = (String) vec.elementAt(i);
		}
		return retSt;
	}

	public final String getSplitWord() {
		return _splitWord;
	}
	public final void setSplitWord(String splitWord) {
		_splitWord = splitWord;
	}
}
