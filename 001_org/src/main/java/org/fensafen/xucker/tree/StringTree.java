package org.fensafen.xucker.tree;

/**
 * A VectorTree whose object is one text line; its level is the number of leading split words and
 * its title is the rest of the line.
 */
public class StringTree extends VectorTree {

	private String _splitWord = "\t";	

	/**
	 * public String getText .
	 * <p>
	 * <blockquote><pre>
	 * To get tree structured text
	 * </pre></blockquote><p>
	 * @param none
	 * @return Tree Text
	 */		
	public String getText(){
		// A level-0 node with an empty title, such as the root from StringTreeBuilder, adds no
		// line; children follow depth-first in insertion order.
		String result = "";
		if(getLevel()>0 || !getTitle().equals("")){
			result += getLine() + System.getProperty("line.separator");
		}
		for(int i=0;i<countChildren();i++){
			result += getStringTreeAt(i).getText();
		}
		return result;
	}

	//コンストラクタ
	public StringTree(){
		super();
	}
	public StringTree(String name){
		super();
		setLine(name);
	}

	/**
	 * public String getLine.
	 * <p>
	 * <blockquote><pre>
	 * To get the object that has this TreeParent-Object
	 * </pre></blockquote><p>
	 * @param none
	 * @return line
	 */
	public String getLine(){
		// Throws ClassCastException if setObject was given something other than a String.
		return (String)getObject();
	}
	/**
	 * public void setLine (String)
	 * <p>
	 * <blockquote><pre>
	 * To set the object that has this TreeParent-Object
	 * </pre></blockquote><p>
	 * @param String name    line
	 * @return none
	 */
	public void setLine(String name){
		super.setObject(name);
	}

	/**
	 * public StringTree getStringTreeParent .
	 * <p>
	 * <blockquote><pre>
	 * To get thie StringTree-Object that has the this child OR null.
	 * </pre></blockquote><p>
	 * @param none
	 * @return StringTree
	 */
	public StringTree getStringTreeParent(){
		return (StringTree)super.getParent();
	}

	public void setStringTreeParent(StringTree stringTree){
		super.setParent(stringTree);
	}
	/**
	 * public StringTree getStringTreeAt .
	 * <p>
	 * <blockquote><pre>
	 * To get child-object.
	 * <b>the num means order of set.</b>
	 * </pre></blockquote><p>
	 * @param int num
	 * @return StringTree child
	 * @exception none
	 * @see addStringTree(StringTree) 
	 */
	public StringTree getStringTreeAt(int num){
		// Throws ClassCastException if a non-StringTree child was added through addChildren.
		return (StringTree)super.getChildrenAt(num);
	}
	public void removeStringTreeAt(int num){
		super.removeChildrenAt(num);
	}
	public void setStringTreeAt(int num,StringTree obj){
		super.setChildrenAt(num,obj);
	}
	public void removeStringTree(StringTree obj){
		super.removeChildren(obj);
	}
	/**
	 * public void addRootStringTree .
	 * <p>
	 * <blockquote><pre>
	 * To add the object as root-tree.
	 * </pre></blockquote><p>
	 * @param title
	 * @exception none
	 * @see getStringTreeAt(int) 
	 */
	public void addRootStringTree(String title){
		// The title is stored as given, without leading split words, and the child's parent is not
		// set.
		super.addChildren(new StringTree(title));
	}
	/**
	 * public void addStringTree .
	 * <p>
	 * <blockquote><pre>
	 * To add the object as child-tree.
	 * </pre></blockquote><p>
	 * @param an instance of the StringTree
	 * @exception none
	 * @see getStringTreeAt(int) 
	 */
	void addStringTree(StringTree tree){
		// Does not set the child's parent; StringTreeBuilder.addTree sets both links.
		super.addChildren(tree);
	}
	/**
	 * public void setTitle .
	 * <p>
	 * <blockquote><pre>
	 * To set line with added correct tab length.
	 * </pre></blockquote><p>
	 * @param line
	 * @return 
	 */
	public void setTitle(String line){
		// Prefixes one split word per current level, read from the old line before it is replaced:
		// on "\t\tx", setTitle("y") stores "\t\ty".
		for(int i=0;i<getLevel();i++)
			line = _splitWord + line;
		setObject(line);
	}

	/**
	 * public void addStringTree .
	 * <p>
	 * <blockquote><pre>
	 * To add the object as child-tree.
	 * </pre></blockquote><p>
	 * @param Line
	 * @return
	 * @exception none
	 * @see getStringTreeAt(int) 
	 */
	public void addStringTree(String line){
		// The child gets one more split word than this node: on "\tA", addStringTree("B") stores
		// "\t\tB". Its parent is not set.
		for(int i=0;i<getLevel()+1;i++)
			line = _splitWord + line;
		StringTree tree = new StringTree(line);
		addStringTree(tree);
	}

	public void insertStringTreeAt(StringTree obj,int num){
		super.insertChildrenAt(obj,num);
	}
	
	public String toString(){
		return getTitle();
	}
	public String getSplitWord(){
		return _splitWord;
	}
	public void setSplitWord(String splitWord){
		_splitWord = splitWord;
	}
	public String getTitle(){
		return getTitle(getLine(),getSplitWord());
	}
	/**
	 * Strips every leading copy of splitWord. splitWord must not be empty: every string starts
	 * with "", so the loop would not end.
	 */
	static public String getTitle(String splitetString,String splitWord){
		String ret = splitetString;
		while(ret.startsWith(splitWord)){
			ret = ret.substring(splitWord.length(), ret.length());
		}
		return ret;
	}
	public int getLevel(){
		return getLevel(getLine(),getSplitWord());
	}
	/**
	 * Counts leading copies of splitWord: "\t\tx" with "\t" gives 2. Same non-empty rule as
	 * getTitle; a null line throws NullPointerException.
	 */
	static public int getLevel(String line,String splitWord){
		int ret=0;
		String checkLine = new String(line);
		while(checkLine.startsWith(splitWord)){
			ret++;
			checkLine = checkLine.substring(splitWord.length(), checkLine.length());
		}
		return ret;
	}

}
