/*
 * Checks that WelnovioUtils finds the synthesizer and its US voice folders under the welnovio.home
 * property when no workbench is running. Before the tests, InternalPlatform's private context
 * field is given a proxy BundleContext, and after them it is set back to null. After each test,
 * welnovio.home is cleared.
 */
package org.fensafen.xucker.rcp.speech.welnovio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.runtime.Platform;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WelnovioUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Outside the workbench, Platform learns the OS from a bundle context that gives just that. */
	@BeforeClass
	public static void platform() throws Exception {
		// Any call whose first argument is osgi.os returns Platform.OS_LINUX, and every other call
		// returns null. A proxy receives null args for methods without parameters, hence the null
		// check.
		context().set(InternalPlatform.getDefault(), Proxy.newProxyInstance(WelnovioUtilsTest.class.getClassLoader(),
				new Class[] { org.osgi.framework.BundleContext.class },
				(proxy, method, args) -> args != null && "osgi.os".equals(args[0]) ? Platform.OS_LINUX : null));
	}

	@AfterClass
	public static void noPlatform() throws Exception {
		context().set(InternalPlatform.getDefault(), null);
	}

	private static Field context() throws Exception {
		Field context = InternalPlatform.class.getDeclaredField("context");
		context.setAccessible(true);
		return context;
	}

	@After
	public void unsetHome() {
		System.clearProperty("welnovio.home");
	}

	@Test
	public void findsTheSynthesizerAndItsVoicesUnderWelnovioHome() throws Exception {
		File home = tmp.getRoot();
		File welnovio = tmp.newFile("welnovio");
		tmp.newFolder("us1");
		tmp.newFolder("us3");
		tmp.newFolder("jp3");
		System.setProperty("welnovio.home", home.getPath());

		assertEquals(home, WelnovioUtils.getMboraDirectory());
		assertEquals(welnovio, WelnovioUtils.getMboraExecuteFile());
		// jp3 and the welnovio file sit in the same folder but must be left out of the US names.
		assertArrayEquals(new String[] { "us1", "us3" }, WelnovioUtils.getMboraUSDataNames());
	}
}
