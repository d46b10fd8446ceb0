/*
 * JUnit 3 tests for CSVTemplateData: the splitting helpers, the pairing of key names with values
 * in csvToHash, and full rendering through TemplateDocument. The expected counts pin down the
 * splitting rule the class relies on: empty pieces between separators are kept, while a single
 * trailing separator adds no piece.
 */
package org.fensafen.xucker.template.test;

import java.util.Hashtable;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.fensafen.xucker.template.TemplateDocument;
import org.fensafen.xucker.template.dataType.CSVTemplateData;

/**
 * The test suite for TestCSVTemplateData.
 *
 */
public class TestCSVTemplateData extends TestCase
{
	/**
	 * Constructor TestCSVTemplateData.
	 * @param name
	 */
	public TestCSVTemplateData(String name)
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

		test.addTest( new TestCSVTemplateData("return_test") );
		test.addTest( new TestCSVTemplateData("return_test2") );
		test.addTest( new TestCSVTemplateData("return_test3") );
		test.addTest( new TestCSVTemplateData("comma_test1") );
		test.addTest( new TestCSVTemplateData("comma_test2") );
		test.addTest( new TestCSVTemplateData("csvToHash_test") );
		test.addTest( new TestCSVTemplateData("getDocument_test") );
		
		return test;
	}

	public void return_test()
	{
		CSVTemplateData csv = new CSVTemplateData();
		String str = "abc,efg\naaa,bbb\n\n";

		String [] lines = csv.splitReturn(str);
		boolean bool = false;

		// The expected pieces are "abc,efg", "aaa,bbb" and one empty line; the last of the two
		// closing newlines adds nothing, giving 3.
		if( lines.length == 3 && lines[1].equals("aaa,bbb") )
			bool = true;
		else
			System.out.println(lines.length);
		Assert.assertTrue(bool);
	}

	public void return_test2()
	{
		CSVTemplateData csv = new CSVTemplateData();
		String str = "aaa\n\nbbb\nccc\n";

		String [] lines = csv.splitReturn(str);
		boolean bool = false;

		// Expects 4: "aaa", "", "bbb", "ccc"; the inner blank line counts but the closing newline
		// does not.
		if( lines.length == 4 )
			bool = true;
		else
			System.out.println(lines.length);
		Assert.assertTrue(bool);
	}

	public void return_test3()
	{
		CSVTemplateData csv = new CSVTemplateData();
		String str = "aaa\n\nbbb\nccc";

		String [] lines = csv.splitReturn(str);
		boolean bool = false;

		// These are the same pieces as above without the closing newline, so the count must match
		// return_test2.
		if( lines.length == 4 )
			bool = true;
		else
			System.out.println(lines.length);
		Assert.assertTrue(bool);
	}

	public void comma_test1()
	{
		CSVTemplateData csv = new CSVTemplateData();
		String str = "0,1,,3";

		String [] lines = csv.splitComma(str);
		boolean bool = false;

		if( lines.length == 4 )
			bool = true;
		else
			System.out.println(lines.length);
		Assert.assertTrue(bool);
	}

	public void comma_test2()
	{
		CSVTemplateData csv = new CSVTemplateData();
		String str = "0,1,,3,";

		String [] lines = csv.splitComma(str);
		boolean bool = false;

		// The trailing comma is expected to add no fifth empty value, so "0,1,,3," splits like
		// "0,1,,3".
		if( lines.length == 4 )
			bool = true;
		else
			System.out.println(lines.length);
		Assert.assertTrue(bool);
	}

	public void csvToHash_test()
	{
		CSVTemplateData csv = new CSVTemplateData();
		
		String c = "1,2,3";
		String [] data = {"1","2","3"};
		// Keys are given, so values are paired by position with the named keys; keys equal to the
		// values make a mismatch easy to spot.
		Hashtable hash = csv.csvToHash(c,data);
		boolean bool = true;
		try
		{
			if( ! hash.get("1").equals("1") )
			{
				System.out.println("1=" + hash.get("1"));
				bool = false;
			}
			if( ! hash.get("2").equals("2") )
			{
				System.out.println("2=" + hash.get("2"));
				bool = false;
			}
			if( ! hash.get("3").equals("3") )
			{
				System.out.println("3=" + hash.get("3"));
				bool = false;
			}
		}catch (Exception e){bool= false;}
		Assert.assertTrue(bool);
	}
	
	public void getDocument_test()
	{
		CSVTemplateData csv = new CSVTemplateData();

		String c = "1,2,3\n4,5,6";
		String [] key = {"a","b","c"};
		csv.setCSV(c);
		csv.setKeyNames(key);
		
		String base = "${a}-${b}-${c}";
		TemplateDocument doc = new TemplateDocument(base);
		doc.setTemplateData(csv);
		
		// Each CSV line becomes one block followed by the default "\n", so the output gains a
		// trailing newline the input lacks.
		String collect = "1-2-3\n4-5-6\n";
		String out = doc.makeDocument();
		boolean bool = out.equals(collect);
		
		if( bool )
			System.out.println(out + "," + collect);
		else
			System.out.println(out);
		Assert.assertTrue(bool);
	}
}
