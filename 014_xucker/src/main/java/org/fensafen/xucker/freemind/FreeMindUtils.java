package org.fensafen.xucker.freemind;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes a Map in FreeMind's .mm XML: a map element holding nested node elements, each with its
 * text in the TEXT attribute.
 */
public class FreeMindUtils {
	private FreeMindUtils() {
	}

	public static void writeMap(Writer writer, Map map) throws IOException {
		writer.write("<map version=\"0.8.0\">\n");
		for (Node node : map.getNodes()) {
			writeNode(writer, node);
		}
		writer.write("</map>\n");
		writer.flush();
	}

	private static void writeNode(Writer writer, Node node) throws IOException {
		writer.write("<node TEXT=\"" + escape(node.getText()) + "\">\n");
		for (Node child : node.getNodes()) {
			writeNode(writer, child);
		}
		writer.write("</node>\n");
	}

	/**
	 * Characters outside ASCII are written as character references, so the file reads the same
	 * whatever encoding the writer uses.
	 */
	private static String escape(String text) {
		StringBuilder sb = new StringBuilder();
		for (int c : text.codePoints().toArray()) {
			if (c == '&') sb.append("&amp;");
			else if (c == '<') sb.append("&lt;");
			else if (c == '>') sb.append("&gt;");
			else if (c == '"') sb.append("&quot;");
			else if (c < 0x20 || c > 0x7e) sb.append("&#").append((int) c).append(';');
			else sb.append((char) c);
		}
		return sb.toString();
	}
}
