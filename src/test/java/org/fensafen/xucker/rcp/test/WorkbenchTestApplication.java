/*
 * Works as a wrapper application inside the workbench JVM. It looks up the real application by the
 * id in a system property and starts it on the calling thread. Meanwhile, a daemon thread waits
 * for the workbench window, runs the test method in the UI thread, then closes the workbench. The
 * threads share only the volatile result string: the tester sets it, and start writes it to the
 * result file after the real application returns.
 */
package org.fensafen.xucker.rcp.test;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * The application org.fensafen.xucker.testapplication (src/test/resources/fragment.xml), started by
 * {@link WorkbenchRunner} inside Equinox: runs the application named by xucker.test.application as
 * it is, and from another thread, once its workbench has started and a window is active, runs
 * xucker.test.class's static method xucker.test.method in the UI thread, writes PASS or FAIL and
 * the stack trace to the file xucker.test.result, and closes the workbench.
 */
public class WorkbenchTestApplication implements IApplication {
    /**
     * This message is kept if the tester never sets a result, for example when the real
     * application returns before its workbench runs.
     */
    private volatile String result = "FAIL the workbench ended before the test ran";

    public Object start(IApplicationContext context) throws Exception {
        String id = System.getProperty("xucker.test.application");
        IExtension extension = Platform.getExtensionRegistry().getExtension("org.eclipse.core.runtime.applications", id);
        if (extension == null) throw new IllegalArgumentException("no application " + id);
        // Takes the run child of the extension's first configuration element and creates the class
        // named by its class attribute.
        IConfigurationElement run = extension.getConfigurationElements()[0].getChildren("run")[0];
        IApplication application = (IApplication) run.createExecutableExtension("class");
        Thread tester = new Thread(this::test, "workbench test");
        // As a daemon, a tester that hangs cannot keep the JVM alive after the application ends.
        tester.setDaemon(true);
        tester.start();
        try {
            // The real application runs on this thread, which becomes the UI thread; it returns
            // when the workbench closes.
            return application.start(context);
        } finally {
            // Gives the tester up to 10 s to finish, and writes the result even if start throws.
            tester.join(10000);
            Files.writeString(Paths.get(System.getProperty("xucker.test.result")), result, StandardCharsets.UTF_8);
        }
    }

    public void stop() {
    }

    private void test() {
        try {
            long end = System.currentTimeMillis() + 120000;
            while (!PlatformUI.isWorkbenchRunning() && System.currentTimeMillis() < end) Thread.sleep(100);
            final IWorkbench workbench = PlatformUI.getWorkbench();
            Display display = workbench.getDisplay();
            boolean[] open = { false };
            while (!open[0]) {
                if (System.currentTimeMillis() > end) {
                    result = "FAIL the window did not open";
                    return;
                }
                Thread.sleep(100);
                // Workbench state is read in the UI thread; open is a one-element array so the
                // lambda can assign it.
                display.syncExec(() -> open[0] = !workbench.isStarting() && workbench.getActiveWorkbenchWindow() != null);
            }
            display.syncExec(() -> {
                try {
                    // Invokes a public no-argument method by name as static; anything thrown by
                    // the test, assertion errors included, arrives wrapped in
                    // InvocationTargetException and is unwrapped so the report shows the test's
                    // own trace.
                    Class.forName(System.getProperty("xucker.test.class")).getMethod(System.getProperty("xucker.test.method")).invoke(null);
                    result = "PASS";
                } catch (InvocationTargetException e) {
                    result = "FAIL " + trace(e.getCause());
                } catch (Exception e) {
                    result = "FAIL " + trace(e);
                }
            });
            // Closing the workbench makes application.start return, which leads to the result
            // being written.
            display.syncExec(() -> workbench.close());
        } catch (Throwable e) {
            result = "FAIL " + trace(e);
        }
    }

    /**
     * Renders the throwable's full stack trace as a string.
     */
    private static String trace(Throwable e) {
        StringWriter text = new StringWriter();
        e.printStackTrace(new PrintWriter(text));
        return text.toString();
    }
}
