package org.fensafen.xucker.freemind;

import java.util.ArrayList;
import java.util.List;

/**
 * A FreeMind map: the top nodes in order (FreeMind itself shows the first as the root).
 */
public class Map {

	private List<Node> nodes = new ArrayList<Node>();

	public List<Node> getNodes() {
		return nodes;
	}

	public void addNode(Node node) {
		nodes.add(node);
	}
}
