/*
 * Runs a small sample outline through StringTreeBuilder and through TabToTreeView's line-array
 * overload, then prints the rendered text; the local split cuts the sample into lines for the
 * view.
 */
package org.fensafen.xucker.tree.test;

import java.util.Vector;

import org.fensafen.xucker.tree.StringTree;
import org.fensafen.xucker.tree.StringTreeBuilder;
import org.fensafen.xucker.tree.view.TabToTreeView;

public class stringTreeTest {

	static public void main(String[] argv){
		String test = "";
		test+="root\n";
		test+="\tlevel1\n";
		test+="\tlevel2\n";
		test+="\t\tlevel2-1\n";
		test+="last\n";

		StringTreeBuilder tree = new StringTreeBuilder();
		StringTree t = tree.create(test);
		t.countChildren();

		// The builder splits on the platform line separator, whereas the view gets lines cut at
		// \n.
		String[] lines = split("\n",test);
		
		TabToTreeView view = new TabToTreeView();
		String ret = view.view(lines);
		
		System.out.println(ret);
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
	private static final String[] split(String splitW, String baseW) {
		Vector vec = new Vector();
		int findN = 0;
		int lastN = 0;
		String st = null;
		while (true) {
			lastN = baseW.indexOf(splitW, findN);
			if (lastN == -1) {
				// Text after the last separator is kept only when it is non-empty, so a trailing
				// separator adds no empty element, while adjacent separators do: "a\n\nb\n" gives
				// a, an empty string, then b.
				if (findN < baseW.length()) {
					String lastW = baseW.substring(findN, baseW.length());
					vec.addElement(lastW);
				}
				break;
			}
			st = baseW.substring(findN, lastN);
			vec.addElement(st);
			if (st.equals(splitW))
				st = null;
			findN = lastN + splitW.length();
		}
		int vSize = vec.size();
		String[] retSt = new String[vSize];
		for (int i = 0; i < vSize; i++) {
			retSt[i] = (String) vec.elementAt(i);
		}
		return retSt;
	}
}
