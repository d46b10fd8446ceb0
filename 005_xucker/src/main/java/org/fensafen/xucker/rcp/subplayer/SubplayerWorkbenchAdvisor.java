/*
 * Sets up the workbench for the subtitle player. It turns off saved state and starts on the
 * subplayer perspective. The first window has a fixed size, a status line, no cool bar or
 * perspective bar, and a menu bar of File, Window and Help. fillActionBars builds those menus
 * through fillMenuBar, with one factory method per menu, and only when the menu-bar flag is
 * passed.
 */
package org.fensafen.xucker.rcp.subplayer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;

public class SubplayerWorkbenchAdvisor extends WorkbenchAdvisor {

    /* (non-Javadoc)
     * @see org.eclipse.ui.application.WorkbenchAdvisor#initialize(org.eclipse.ui.application.IWorkbenchConfigurer)
     */
    public void initialize(IWorkbenchConfigurer configurer) {
        super.initialize(configurer);
        // Window layout and open views are neither saved at exit nor restored at the next start.
        configurer.setSaveAndRestore(false);
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.application.WorkbenchAdvisor#getInitialWindowPerspectiveId()
     */
    public String getInitialWindowPerspectiveId() {
        return SubplayerPerspective.ID;
    }
    public void preWindowOpen(IWorkbenchWindowConfigurer configurer) {
        super.preWindowOpen(configurer);

        // Width 760 and height 740 pixels when the window first opens.
        configurer.setInitialSize(new Point(760, 740));

        configurer.setShowCoolBar(false);
        configurer.setShowStatusLine(true);
        configurer.setShowPerspectiveBar(false);
        configurer.setShowFastViewBars(true);
        configurer.setShowMenuBar(true);

    }

    public void postWindowOpen(IWorkbenchWindowConfigurer configurer) {
    }
    public boolean preWindowShellClose(
            IWorkbenchWindowConfigurer configurer) {
        // Returns true, so the window closes with no confirmation.
        return true;
    }

    /**
     * An Action that only keeps a reference to the advisor; it adds no behaviour of its own.
     */
    public static class Tmp extends Action {
        final SubplayerWorkbenchAdvisor advisor;
        public Tmp (SubplayerWorkbenchAdvisor advisor) {
            this.advisor = advisor;
        }
    }

    /**
     * Fills the action bars; builds the menu bar when requested.
     */
    public void fillActionBars(IWorkbenchWindow window,
            IActionBarConfigurer configurer, int flags) {
        super.fillActionBars(window, configurer, flags);
        // 2: menu bar flag
        if ((flags & 2) != 0) {
            fillMenuBar(window, configurer);
        }
    }
    private void fillMenuBar(IWorkbenchWindow window,
            IActionBarConfigurer configurer) {
        // Menus are added in the order they appear: File, Window, Help.
        IMenuManager menuBar = configurer.getMenuManager();
         menuBar.add(createFileMenu(window));
         menuBar.add(createWindowMenu(window));
         menuBar.add(createHelpMenu(window));
     }

   private MenuManager createHelpMenu(IWorkbenchWindow window) {
    MenuManager menu =
        new MenuManager(Messages.getString("help"), "myhelp");
    // Named group markers give contributed actions fixed places to go, with "additions" the usual
    // slot.
    menu.add(new GroupMarker("helpStart"));
    IWorkbenchAction  action = ActionFactory.ABOUT.create(window);
    menu.add(action);
    menu.add(new GroupMarker("additions"));
    menu.add(new GroupMarker("helpEnd"));
    return menu;
   }


   /**
     * Creates and returns the Window menu.
     */
    private MenuManager createWindowMenu(IWorkbenchWindow window) {
        MenuManager menu =
            new MenuManager(Messages.getString("window"), "window");
        IWorkbenchAction action = ActionFactory.PREFERENCES.create(window);
        // Labels come from Messages by key and replace the factory's default text.
        action.setText(Messages.getString("preferences"));
        menu.add(action);
        return menu;
    }

    private MenuManager createFileMenu(IWorkbenchWindow window) {
    MenuManager menu = new MenuManager(Messages.getString("file"), "file");//$NON-NLS-1$
    menu.add(new GroupMarker("fileStart"));//$NON-NLS-1$
    menu.add(new GroupMarker("additions"));//$NON-NLS-1$
    menu.add(new Separator());

    // Quit goes below a separator, after the contribution groups.
    IWorkbenchAction action = ActionFactory.QUIT.create(window);
    action.setText(Messages.getString("quit"));
    menu.add(action);
    menu.add(new GroupMarker("fileEnd"));
    return menu;
}
}
