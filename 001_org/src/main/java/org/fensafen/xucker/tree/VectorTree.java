package org.fensafen.xucker.tree;

import java.util.Vector;

//階層構造のあるList
public class VectorTree {
	/**
	 * Children keep insertion order; the parent is stored separately and addChildren does not set
	 * it.
	 */
	private Vector _myVec = new Vector();
	private Object _object;
	private Object _parent;
	/**
	 * Package-private; in the code shown only StringTreeBuilder.create sets it.
	 */
	boolean root;
	
	/**
	 * public Object getObject.
	 * <p>
	 * <blockquote><pre>
	 * To get the object that has this TreeParent-Object
	 * </pre></blockquote><p>
	 * @param none
	 * @return Object
	 */
	public Object getObject(){
		return _object;
	}
	/**
	 * public void setObject (Object)
	 * <p>
	 * <blockquote><pre>
	 * To set the object that has this TreeParent-Object
	 * </pre></blockquote><p>
	 * @param Object object    object
	 * @return none
	 */
	public void setObject(Object object){
		_object = object;
	}
	public int countChildren(){
		return _myVec.size();
	}
	public void addChildren(Object obj){
		_myVec.addElement(obj);
	}
	/**
	 * Out-of-range indexes throw ArrayIndexOutOfBoundsException.
	 */
	public Object getChildrenAt(int num){
		return _myVec.elementAt(num);
	}
	public void removeChildrenAt(int num){
		_myVec.removeElementAt(num);
	}
	public void removeChildren(Object obj){
		// Removes only the first child equal to obj; does nothing if none matches.
		_myVec.removeElement(obj);
	}
	public void setChildrenAt(int index,Object obj){
		_myVec.setElementAt(obj,index);
	}
	public Object getParent(){
		return _parent;
	}
	public void setParent(Object parent){
		_parent = parent;
	}
	/**
	 * Later children shift up; num equal to countChildren() appends.
	 */
	public void insertChildrenAt(Object obj,int num){
		_myVec.insertElementAt(obj,num);
	}
	public boolean isRoot(){
		return root;
	}
}
