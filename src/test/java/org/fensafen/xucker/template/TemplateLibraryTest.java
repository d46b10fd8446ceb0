/*
 * Runs the template library's own JUnit 3 suites inside a JUnit 4 test and requires every one of
 * them to pass. It then feeds placeholder strings to TemplateEngine.repFormWord to pin down its
 * case modifiers and how it matches keys.
 */
package org.fensafen.xucker.template;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import junit.framework.TestSuite;

import org.fensafen.xucker.template.test.TemplateTest;
import org.fensafen.xucker.template.test.TestCSVTemplateData;
import org.junit.Test;
import org.junit.internal.runners.JUnit38ClassRunner;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;

public class TemplateLibraryTest {

	/**
	 * 001's own suites: TemplateDocument with simple, hashed, lined (line.txt) and CSV data.
	 */
	@Test
	public void ownSuitesPass() {
		TestSuite suite = new TestSuite();
		suite.addTest(TemplateTest.suite());
		suite.addTest(TestCSVTemplateData.suite());
		// JUnit38ClassRunner wraps the old-style TestSuite so that JUnitCore can run it and return
		// a Result.
		Result result = new JUnitCore().run(Request.runner(new JUnit38ClassRunner(suite)));
		assertEquals(String.valueOf(result.getFailures()), 0, result.getFailureCount());
		// A change in how many tests the two suites hold fails here, even when all of them pass.
		assertEquals(15, result.getRunCount());
	}

	@Test
	public void engineAppliesCaseModifiersToEveryPlaceholder() {
		Hashtable hash = new Hashtable();
		hash.put("a", "foo");
		hash.put("B", "BAR");
		// Traced from the expected text: foo gives FOO with +, Foo with ++, and stays foo with no
		// sign; BAR gives bar with - and bAR with --.
		assertEquals("FOOfoo-Foo-barbAR-foo",
				TemplateEngine.repFormWord("${+a}${a}-${++a}-${-B}${--B}-${a}", hash));
	}

	@Test
	public void engineKeepsALongerPlaceholderThatEndsWithAKey() {
		Hashtable hash = new Hashtable();
		hash.put("firstname", "A");
		hash.put("name", "B");
		// name is the tail of firstname, so this test fails if name is replaced inside
		// ${firstname}.
		assertEquals("A B", TemplateEngine.repFormWord("${firstname} ${name}", hash));
	}
}
