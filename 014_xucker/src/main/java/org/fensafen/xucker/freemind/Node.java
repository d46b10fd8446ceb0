package org.fensafen.xucker.freemind;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of a FreeMind map: its text and its child nodes in order.
 */
public class Node {

	private String text;

	private List<Node> nodes = new ArrayList<Node>();

	public Node(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public List<Node> getNodes() {
		return nodes;
	}

	public void addNode(Node node) {
		nodes.add(node);
	}
}
