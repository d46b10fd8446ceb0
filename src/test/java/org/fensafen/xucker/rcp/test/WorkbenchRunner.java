package org.fensafen.xucker.rcp.test;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Display;

/**
 * Runs test code inside a program's running workbench. From a JUnit test:
 * {@code WorkbenchRunner.run(WorkbenchRunner.SPEECH, MyTest.class, "inside")} starts Equinox (the
 * install area that the build lays out in target/eclipse, with target/test-classes added as a
 * fragment of the core bundle) in a new JVM on the current DISPLAY, with the program's own
 * application; once its window is open, the public static no-argument method {@code inside} of
 * {@code MyTest} runs in the UI thread; then the workbench closes. An exception or assertion error
 * thrown there fails the JUnit test with its stack trace, as does a window that never opens, a
 * workbench that does not end, or an exit code other than 0.
 */
public class WorkbenchRunner {
    public static final String SPEECH = "org.fensafen.xucker.rcp.speech.application";
    public static final String SUBPLAYER = "org.fensafen.xucker.rcp.subplayer.application";
    public static final String AUDIOTOOLS = "org.fensafen.xucker.rcp.audiotools.application";
    public static final String OPTIPNG = "org.fensafen.xucker.rcp.optipngwrapper.application";
    public static final String IDE = "org.eclipse.ui.ide.workbench";

    /** Seconds that one run may take, start and close included. */
    public static int timeout = 120;

    /**
     * Runs {@code testClass.method()} in the UI thread of the workbench of {@code application}.
     * {@code jvmArgs} go to the workbench JVM (for example "-Dwelnovio.home=/tmp/w").
     */
    public static void run(String application, Class<?> testClass, String method, String... jvmArgs) throws Exception {
        Path root = new File(System.getProperty("basedir", ".")).getAbsoluteFile().toPath();
        Path area = root.resolve("target/eclipse");
        Path dir = root.resolve("target/workbench-tests/" + testClass.getSimpleName() + "." + method);
        deleteTree(dir);
        Files.createDirectories(dir.resolve("configuration"));
        String ini = Files.readString(area.resolve((IDE.equals(application) ? "ide" : "configuration") + "/config.ini"));
        ini = ini.replaceFirst("osgi.bundles=", "osgi.bundles=reference:" + root.resolve("target/test-classes").toUri() + ",\\\\\n  ");
        Files.writeString(dir.resolve("configuration/config.ini"), ini);
        Path result = dir.resolve("result.txt"), log = dir.resolve("console.log");

        String cp = area.resolve("osgi.jar").toString();
        if (Files.exists(root.resolve("target/sound-stub.jar"))) cp += File.pathSeparator + root.resolve("target/sound-stub.jar");
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "--add-exports", "java.desktop/com.sun.imageio.plugins.png=ALL-UNNAMED",
                "-Dosgi.install.area=" + area.toUri(),
                "-Dxucker.test.application=" + application,
                "-Dxucker.test.class=" + testClass.getName(),
                "-Dxucker.test.method=" + method,
                "-Dxucker.test.result=" + result));
        cmd.addAll(Arrays.asList(jvmArgs));
        cmd.addAll(Arrays.asList("-cp", cp, root.resolve("src/build/EclipseMain.java").toString(),
                "-configuration", dir.resolve("configuration").toString(), "-data", dir.resolve("workspace").toString(),
                "-clean", "-consoleLog", "-application", "org.fensafen.xucker.testapplication"));
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        if (!process.waitFor(timeout, TimeUnit.SECONDS)) {
            process.destroyForcibly().waitFor();
            throw new AssertionError("the workbench did not end within " + timeout + " s" + outcome(result, log));
        }
        String text = Files.exists(result) ? Files.readString(result, StandardCharsets.UTF_8) : "";
        if (!text.startsWith("PASS")) throw new AssertionError("workbench test failed" + outcome(result, log));
        if (process.exitValue() != 0) throw new AssertionError("exit code " + process.exitValue() + outcome(result, log));
    }

    /**
     * Inside the workbench, in the UI thread: runs the event loop until {@code condition} holds,
     * or fails after {@code millis}.
     */
    public static void waitUntil(BooleanSupplier condition, long millis) {
        Display display = Display.getCurrent();
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met within " + millis + " ms");
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
    }

    private static String outcome(Path result, Path log) throws IOException {
        String text = Files.exists(result) ? Files.readString(result, StandardCharsets.UTF_8) : "(no result)";
        String console = Files.exists(log) ? Files.readString(log, StandardCharsets.UTF_8) : "";
        if (console.length() > 6000) console = "..." + console.substring(console.length() - 6000);
        return ":\n" + text + "\n--- console (" + log + ") ---\n" + console;
    }

    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (var walk = Files.walk(dir)) {
            for (Path p : walk.sorted((a, b) -> b.compareTo(a)).toArray(Path[]::new)) Files.delete(p);
        }
    }
}
