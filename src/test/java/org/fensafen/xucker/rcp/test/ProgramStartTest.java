package org.fensafen.xucker.rcp.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.osgi.framework.Bundle;

import valmelix.ValmelixPlugin;

/**
 * Each Eclipse start opens its main window on its own perspective under Xvfb and ends cleanly.
 */
public class ProgramStartTest {

    @Test
    public void speechOpens() throws Exception {
        WorkbenchRunner.assumeInBuild("org.fensafen.xucker.rcp.speech.SpeechApplication", "issue 5");
        WorkbenchRunner.run(WorkbenchRunner.SPEECH, ProgramStartTest.class, "speechWindow");
    }

    public static void speechWindow() {
        assertPerspective("org.fensafen.xucker.rcp.speech.exportaudio");
    }

    @Test
    public void subplayerOpens() throws Exception {
        WorkbenchRunner.assumeInBuild("org.fensafen.xucker.rcp.subplayer.SubplayerApplication", "issue 7");
        WorkbenchRunner.run(WorkbenchRunner.SUBPLAYER, ProgramStartTest.class, "subplayerWindow");
    }

    public static void subplayerWindow() {
        assertPerspective("org.fensafen.xucker.rcp.subplayer.subview");
    }

    @Test
    public void audiotoolsOpens() throws Exception {
        WorkbenchRunner.assumeInBuild("org.fensafen.xucker.rcp.audiotools.AudioToolsPerspective", "issue 9");
        WorkbenchRunner.run(WorkbenchRunner.AUDIOTOOLS, ProgramStartTest.class, "audiotoolsWindow");
    }

    public static void audiotoolsWindow() {
        assertPerspective("org.fensafen.xucker.rcp.audiotools.default");
    }

    @Test
    public void optipngOpens() throws Exception {
        WorkbenchRunner.assumeInBuild("org.fensafen.xucker.rcp.optipngwrapper.OptipngWrapperPerspective", "issue 11");
        WorkbenchRunner.run(WorkbenchRunner.OPTIPNG, ProgramStartTest.class, "optipngWindow");
    }

    public static void optipngWindow() {
        assertPerspective("org.fensafen.xucker.rcp.optipngwrapper.OptipngWrapperPerspective");
    }

    /** The IDE host opens with every plug-in folder resolved and its plug-in class reachable. */
    @Test
    public void ideOpensWithEveryPlugin() throws Exception {
        WorkbenchRunner.run(WorkbenchRunner.IDE, ProgramStartTest.class, "ideWindow");
    }

    public static void ideWindow() {
        assertNotNull(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
        for (String id : new String[] { "org.fensafen.xucker.rcp.speech", "org.fensafen.xucker.rcp.subplayer",
                "org.fensafen.xucker.rcp.audiotools", "org.fensafen.xucker.rcp.optipngwrapper", "org.fensafen.xucker.rcp.mediainfo",
                "AllaNia", "jp.quadevex.akjrcp.sen", "org.fensafen.xucker.rcp.jpspeech", "sytazo", "valmelix", "welnovio" }) {
            Bundle bundle = Platform.getBundle(id);
            assertNotNull(id, bundle);
            assertTrue(id + " is not resolved", (bundle.getState() & (Bundle.RESOLVED | Bundle.STARTING | Bundle.ACTIVE)) != 0);
        }
        assertEquals("valmelix", ValmelixPlugin.getDefault().getBundle().getSymbolicName());
    }

    private static void assertPerspective(String id) {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        assertEquals(id, window.getActivePage().getPerspective().getId());
    }
}
