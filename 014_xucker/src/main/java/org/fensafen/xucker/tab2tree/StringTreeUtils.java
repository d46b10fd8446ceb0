/*
 * Builds a freemind Map from a StringTree: the tree's first child becomes the only root node, and
 * addChildren recursively copies each descendant's title in order.
 */
package org.fensafen.xucker.tab2tree;

import org.fensafen.xucker.freemind.Map;
import org.fensafen.xucker.freemind.Node;
import org.fensafen.xucker.tree.StringTree;

public class StringTreeUtils {
	private StringTreeUtils(){}

	public static Map toFreeMind(StringTree tree) {
		Map map = new Map();
		// With no children the Map stays empty; children after the first are not copied.
		if(tree.countChildren()>0){
			StringTree root=tree.getStringTreeAt(0);
			Node root_node=new Node(root.getTitle());
			map.addNode(root_node);
			addChildren(root_node,root);
		}
		return map;
	}

	private static void addChildren(Node node,StringTree tree) {
		for(int i=0;i<tree.countChildren();i++){
			Node child=new Node(tree.getStringTreeAt(i).getTitle());
			node.addNode(child);
			addChildren(child,tree.getStringTreeAt(i));
		}
	}
}
