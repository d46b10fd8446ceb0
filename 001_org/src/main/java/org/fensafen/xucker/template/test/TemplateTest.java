/*
 * JUnit 3 tests that drive TemplateDocument with simple, table-based and line-stream data and
 * check the rendered text. suite lists each test by name, so main runs only those listed. Several
 * tests change the static keyHead and keyFoot markers on TemplateUtil, so the order in suite
 * matters. test_doc1 runs with the ${...} markers before they are blanked, and test_doc1_utilFalse
 * restores them before test_hash1 and test_line1, which depend on them.
 */
package org.fensafen.xucker.template.test;

import java.io.InputStream;
import java.util.Hashtable;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.fensafen.xucker.template.TemplateData;
import org.fensafen.xucker.template.TemplateDocument;
import org.fensafen.xucker.template.TemplateUtil;
import org.fensafen.xucker.template.dataType.HashedTemplateData;
import org.fensafen.xucker.template.dataType.LinedTemplateData;
import org.fensafen.xucker.template.dataType.SimpleTemplateData;

/**
 * The test suite for TemplateTest
 *
 */
public class TemplateTest extends TestCase
{
	/**
	 * Constructor TemplateTest.
	 * @param name
	 */
	public TemplateTest(String name)
	{
		super(name);
	}
	/**
	 * セットアップ
	 */
	protected void setup()
	{
		
	}
	public static void main(String[] argv)
	{
		TestRunner.run(suite());
	}

	public static Test suite()
	{
		TestSuite test = new TestSuite();

		// This must stay ahead of test_doc1_util, which blanks the shared markers and does not
		// restore them.
		test.addTest( new TemplateTest("test_doc1") );
		test.addTest( new TemplateTest("test_getSetBaseDocument") );
		test.addTest( new TemplateTest("test_getSetBaseDocument") );
		test.addTest( new TemplateTest("test_getSetTemplateData") );
		
		test.addTest( new TemplateTest("test_doc1_util") );
		test.addTest( new TemplateTest("test_doc1_utilFalse") );
		
		test.addTest( new TemplateTest("test_hash1") );
		test.addTest( new TemplateTest("test_line1") );
		
		return test;
	}
	
	public void test_getSetBaseDocument()
	{
		TemplateDocument tdoc = new TemplateDocument();
		tdoc.setBaseDocument("abc $DATA efg");

		Assert.assertTrue(tdoc.getBaseDocument().equals("abc $DATA efg"));
	}
	public void test_getSetTemplateData()
	{
		TemplateDocument tdoc = new TemplateDocument();
		TemplateData t = new SimpleTemplateData("hello");
		tdoc.setTemplateData(t);
		Assert.assertTrue(tdoc.getTemplateData().equals(t));
	}
	public void test_null()
	{
		// Expects an empty result when neither a base text nor data has been set.
		TemplateDocument tdoc = new TemplateDocument();
		String out = tdoc.makeDocument();
		System.out.println(out);

		Assert.assertTrue(out.equals(""));
	}

	public void test_doc1()
	{
		TemplateDocument tdoc = new TemplateDocument();
		tdoc.setBaseDocument("abc ${DATA} efg");
		tdoc.setTemplateData(new SimpleTemplateData("hello"));

		String ret = tdoc.makeDocument();
		boolean bool = ret.equals("abc hello efg");
		System.out.println("ret:'" + ret + "'");

		Assert.assertTrue(bool);
	}
	public void test_doc1_util()
	{
		TemplateDocument tdoc = new TemplateDocument();
		tdoc.setBaseDocument("abc $DATA efg");

		//マークを変える
		TemplateUtil.keyFoot="";TemplateUtil.keyHead="";
		tdoc.setTemplateData(new SimpleTemplateData("hello"));

		String ret = tdoc.makeDocument();
		boolean bool = ret.equals("abc hello efg");
		System.out.println("ret:'" + ret + "'");

		Assert.assertTrue(bool);
	}
	public void test_doc1_utilFalse()
	{
		TemplateDocument tdoc = new TemplateDocument();
		tdoc.setBaseDocument("abc ${DATA} efg");

		//マークを変える
		TemplateUtil.keyFoot="";TemplateUtil.keyHead="";
		tdoc.setTemplateData(new SimpleTemplateData("hello"));

		String ret = tdoc.makeDocument();
		boolean bool = ret.equals("abc hello efg");
		
		//その後ユーティリティに影響を与えないようにする
		//こうでないと test_doc1が動かない
		TemplateUtil.keyHead="{";TemplateUtil.keyFoot="}";
				
		// The assertion comes only after the restore, so a failure here cannot leave the markers
		// blank for later tests.
		Assert.assertTrue(!bool);
	}
	
	public void test_hash1()
	{
		TemplateDocument tdoc = new TemplateDocument();
		tdoc.setBaseDocument("${A} ${B}");
		
		Hashtable hash = new Hashtable();
		hash.put("A","あ");
		hash.put("B","び");

		tdoc.setTemplateData(new HashedTemplateData(hash));

		String ret = tdoc.makeDocument();
		boolean bool = ret.equals("あ び");
		System.out.println("ret:'" + ret + "'");

		Assert.assertTrue(bool);
	}
	
	public void test_line1()
	{
		// Starts false, so any exception, such as a null stream when line.txt is not on the
		// classpath, makes the finally block fail the test.
		boolean bool = false;
		try
		{
			TemplateDocument tdoc = new TemplateDocument();
			tdoc.setBaseDocument("Name=${key}");
			
			//リソースからとれるのかテスト
			InputStream input = getClass().getResourceAsStream("/org/fensafen/xucker/template/test/line.txt");
			
			tdoc.setTemplateData(new LinedTemplateData(input,"key"));

			String ret = tdoc.makeDocument();
			// Each of the three lines is followed by the default "\n" return code, so the expected
			// text ends with one.
			bool = ret.equals("Name=abc\nName=efg\nName=hij\n");
			System.out.println("ret:'" + ret + "'");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			Assert.assertTrue(bool);
		}
	}
}
