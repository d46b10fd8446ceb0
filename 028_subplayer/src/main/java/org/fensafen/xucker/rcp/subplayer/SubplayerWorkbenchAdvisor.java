/*
 * Sets up the workbench window and its menus, and saves subtitle layer geometry when the window
 * closes. Windows open in one fixed perspective at 740 by 740 pixels, with only the menu bar and
 * status line shown. The menu bar gets File, Window and Help menus. Just before the shell closes,
 * the bounds of up to four SubView layers are written to plugin preferences under keys such as
 * subplay.layer_x_1. Those are the same keys that PreferenceInitializer gives defaults for.
 */
package org.fensafen.xucker.rcp.subplayer;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.fensafen.xucker.rcp.subplayer.views.SubView;

public class SubplayerWorkbenchAdvisor extends WorkbenchAdvisor {
    public void initialize(IWorkbenchConfigurer configurer) {
        super.initialize(configurer);
        // With save and restore off, window layout and open views are not kept between sessions,
        // so layer geometry persists only through the preference keys written in
        // preWindowShellClose.
        configurer.setSaveAndRestore(false);
    }

    public String getInitialWindowPerspectiveId() {
        // Each new window opens with this perspective id, which the workbench looks up among the
        // registered perspectives.
        return "org.fensafen.xucker.rcp.subplayer.subview";
    }
    public void preWindowOpen(IWorkbenchWindowConfigurer configurer) {
        super.preWindowOpen(configurer);
        // 740 pixels is wide enough for the default layers, which sit 4 px from the left edge and
        // are 700 px wide.
        configurer.setInitialSize(new Point(740, 740));
        configurer.setShowCoolBar(false);
        configurer.setShowStatusLine(true);
        configurer.setShowPerspectiveBar(false);
        configurer.setShowMenuBar(true);
    }

    public static class Tmp extends Action {
        final SubplayerWorkbenchAdvisor advisor;
        public Tmp(SubplayerWorkbenchAdvisor advisor) {
            this.advisor = advisor;
        }
    }
    
    public void postWindowOpen(IWorkbenchWindowConfigurer configurer) {
    }

    /**
     * Runs before the shell is disposed, so the active page and SubView can still be reached.
     * Layer indexes 0 to 3 are stored under keys numbered i+1. For example, layer 0 at (4,120)
     * with size 700x240 writes 4, 120, 700 and 240 to the four _1 keys. A layer whose bounds come
     * back null is skipped and keeps its stored values. Both branches return true, so closing is
     * never vetoed.
     */
    public boolean preWindowShellClose(IWorkbenchWindowConfigurer configurer) {
        Plugin plugin = (Plugin) SubplayerPlugin.getDefault();
        Preferences store = plugin.getPluginPreferences();
        IWorkbenchPage page = configurer.getWindow().getActivePage();
        SubView subview = (SubView) page.findView(SubView.ID);
        if (subview != null) {
            for (int i = 0; i < 4; i++) {
                Rectangle rect = subview.getLayerBounds(i);
                if (rect != null) {
                    store.setValue(new StringBuffer("subplay.layer_x_").append(i+1).toString(), rect.x);
                    store.setValue(new StringBuffer("subplay.layer_y_").append(i+1).toString(), rect.y);
                    store.setValue(new StringBuffer("subplay.layer_w_").append(i+1).toString(), rect.width);
                    store.setValue(new StringBuffer("subplay.layer_h_").append(i+1).toString(), rect.height);
                }
            }
            return true;
        } else {
            return true;
        }
    }
    
    public void fillActionBars(IWorkbenchWindow window, IActionBarConfigurer configurer, int flags) {
        super.fillActionBars(window, configurer, flags);
        // Menus are built only when the caller's flags include FILL_MENU_BAR; any other fill
        // request is left to the superclass.
        if ((flags & FILL_MENU_BAR) != 0) {
            fillMenuBar(window, configurer);    
        }
    }
    
    private void fillMenuBar(IWorkbenchWindow window, IActionBarConfigurer configurer) {
        IMenuManager menubar = configurer.getMenuManager();
        menubar.add(createFileMenu(window));
        menubar.add(createWindowMenu(window));
        menubar.add(createHelpMenu(window));
    
    }
    
    private MenuManager createHelpMenu(IWorkbenchWindow window) {
        // The group markers helpStart, additions and helpEnd around About give contributions named
        // places to insert into the menu with id myhelp.
        MenuManager manager = new MenuManager(Messages.getString("help"), "myhelp");

        manager.add(new GroupMarker("helpStart"));
        IWorkbenchAction action =
            ActionFactory.ABOUT.create(window);
        manager.add(action);

        manager.add(new GroupMarker("additions"));
        manager.add(new GroupMarker("helpEnd"));
        return manager;
    }
    
    private MenuManager createWindowMenu(IWorkbenchWindow window) {
        MenuManager manager = new MenuManager(Messages.getString("window"), "window");
        IWorkbenchAction action =
            ActionFactory.PREFERENCES.create(window);
        // Replaces the action's default label with the text from Messages.
        action.setText(Messages.getString("preferences"));
        manager.add(action);    
    
        return manager;
    }
    
    private MenuManager createFileMenu(IWorkbenchWindow window) {
        // Contributions added to the additions group land above the separator, so Quit stays last
        // before fileEnd.
        MenuManager manager = new MenuManager(Messages.getString("file"), "myfile");

        manager.add(new GroupMarker("fileStart"));
        manager.add(new GroupMarker("additions"));
        manager.add(new Separator());

        IWorkbenchAction action =
            ActionFactory.QUIT.create(window);
        action.setText(Messages.getString("quit"));
        manager.add(action);
        manager.add(new GroupMarker("fileEnd"));
        return manager;
    }
    

}
