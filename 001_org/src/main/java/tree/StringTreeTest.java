/*
 * JUnit 3 tests that build a StringTree from tab-indented text with a "\r\n" separator. One test
 * passes a "name,url" outline to TabToTreeView and compares the rendered output. The other checks
 * that getText reproduces the input exactly. toEscapeText makes whitespace visible in failure
 * messages.
 */
package tree;

import junit.framework.Assert;
import junit.framework.TestCase;

import org.fensafen.xucker.tree.StringTree;
import org.fensafen.xucker.tree.StringTreeBuilder;
import org.fensafen.xucker.tree.view.TabToTreeView;

public class StringTreeTest extends TestCase {

	public void test_link1() {

		String base = "aaa,aaa.html\r\n"+
						"	bbb,bbb.html\r\n";

		StringTreeBuilder builder = new StringTreeBuilder();
		StringTree tree1 = builder.create(base,"\r\n");

		TabToTreeView view = new TabToTreeView();
		String result = view.view(tree1);

		String collect = "";
		if ( collect.equals(result) ) {
			Assert.assertTrue(true);
		} else {
			// On a mismatch, the failure message shows the expected and the actual text.
			Assert.assertTrue(
				"\r\n" +
				"collect  =" + collect + "\r\n" +
				"result=" + result
				, false
			);
		}
	}

	public void test_text1() {

		String base = "aaa\r\n\tbbb\r\n";

		StringTreeBuilder builder = new StringTreeBuilder();
		StringTree tree1 = builder.create(base,"\r\n");

		String result = tree1.getText();

		if ( base.equals(result) ) {
			Assert.assertTrue(true);
		} else {
			Assert.assertTrue(
				"\r\n" +
				"base  =" + toEscapeText(base) + "\r\n" +
				"result=" + toEscapeText(result)
				, false
			);
		}
	}
	/**
	 * <dt>目的：文字列のエスケープ処理を行う。
	 * <p>
	 * <dt>概要：
	 * <dd>タブなどをより分かりやすい表記にします。
	 * <p>
	 * @param text ソース文字列
	 * @return エスケープ処理を行った文字列
	 */
	public static String toEscapeText(String text) {
		// Tabs, carriage returns and newlines become literal backslash codes first. After that,
		// the final \s pass only catches other whitespace such as spaces, so "a\tb c" becomes
		// a\tb\sc.
		String result = text.replaceAll("\\t", "\\\\t");
		result = result.replaceAll("\\r", "\\\\r");
		result = result.replaceAll("\\n", "\\\\n");
		result = result.replaceAll("\\s", "\\\\s");
		return result;
	}
}
