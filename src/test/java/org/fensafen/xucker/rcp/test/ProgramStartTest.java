/*
 * Starts each program's application, and the IDE workbench, in a separate JVM through
 * WorkbenchRunner. Once a window is active, the named static method runs in that workbench's UI
 * thread. For the programs, it checks which perspective opened. For the IDE, it checks that the
 * listed bundles resolved and that certain views are registered. A failed assertion inside the
 * workbench fails the JUnit test.
 */
package org.fensafen.xucker.rcp.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.junit.Test;
import org.osgi.framework.Bundle;

import valmelix.ValmelixPlugin;

/**
 * Each Eclipse start opens its main window on its own perspective under Xvfb and ends cleanly.
 */
public class ProgramStartTest {

    @Test
    public void speechOpens() throws Exception {
        WorkbenchRunner.run(WorkbenchRunner.SPEECH, ProgramStartTest.class, "speechWindow");
    }

    public static void speechWindow() {
        assertPerspective("org.fensafen.xucker.rcp.speech.exportaudio");
    }

    @Test
    public void subplayerOpens() throws Exception {
        // The subplayer gets the same URL customization as SubViewTest, so its web views have a
        // local address from the start.
        WorkbenchRunner.run(WorkbenchRunner.SUBPLAYER, ProgramStartTest.class, "subplayerWindow",
                org.fensafen.xucker.rcp.subplayer.views.SubViewTest.webOnThisMachine());
    }

    public static void subplayerWindow() {
        assertPerspective("org.fensafen.xucker.rcp.subplayer.subview");
    }

    @Test
    public void audiotoolsOpens() throws Exception {
        WorkbenchRunner.run(WorkbenchRunner.AUDIOTOOLS, ProgramStartTest.class, "audiotoolsWindow");
    }

    public static void audiotoolsWindow() {
        assertPerspective("org.fensafen.xucker.rcp.audiotools.default");
        // The cast to the internal WorkbenchWindow class exposes its menu bar manager, where the
        // Preferences action is looked up under the window menu by its ActionFactory id.
        IMenuManager menuBar = ((WorkbenchWindow) PlatformUI.getWorkbench().getActiveWorkbenchWindow()).getMenuBarManager();
        assertNotNull("Window > Preferences", menuBar.findUsingPath("window/" + ActionFactory.PREFERENCES.getId()));
    }

    @Test
    public void optipngOpens() throws Exception {
        WorkbenchRunner.run(WorkbenchRunner.OPTIPNG, ProgramStartTest.class, "optipngWindow");
    }

    public static void optipngWindow() {
        assertPerspective("org.fensafen.xucker.rcp.optipngwrapper.OptipngWrapperPerspective");
    }

    /** The IDE host opens with every plug-in folder resolved, its plug-in class started and the views of no program listed. */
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
            // State constants are single bits, so the mask accepts RESOLVED, STARTING or ACTIVE; a
            // bundle that is only INSTALLED fails.
            assertTrue(id + " is not resolved", (bundle.getState() & (Bundle.RESOLVED | Bundle.STARTING | Bundle.ACTIVE)) != 0);
        }
        // The plug-in's static accessor must return an instance bound to the valmelix bundle; a
        // null instance fails with an exception.
        assertEquals("valmelix", ValmelixPlugin.getDefault().getBundle().getSymbolicName());
        for (String view : new String[] { "AllaNia.views.SenView", "jp.quadevex.akjrcp.sen.views.SenView",
                "org.fensafen.xucker.rcp.jpspeech.views.JPSpeechView" }) {
            // Each view id must be found in the workbench view registry.
            assertNotNull(view + " is not in Window > Show View", PlatformUI.getWorkbench().getViewRegistry().find(view));
        }
    }

    /**
     * Compares id with the perspective of the active window's active page.
     */
    private static void assertPerspective(String id) {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        assertEquals(id, window.getActivePage().getPerspective().getId());
    }
}
