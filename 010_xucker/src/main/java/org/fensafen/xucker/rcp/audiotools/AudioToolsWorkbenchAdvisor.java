package org.fensafen.xucker.rcp.audiotools;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;

/**
 * The audio tools window: opens on the default perspective, with the status line (the spectrogram
 * view reports progress there), the perspective bar (the perspectives offer shortcuts to each
 * other) and a Window menu whose Preferences opens the plug-ins' preference pages.
 */
public class AudioToolsWorkbenchAdvisor extends WorkbenchAdvisor {

	public String getInitialWindowPerspectiveId() {
		return "org.fensafen.xucker.rcp.audiotools.default"; // AudioToolsPerspective.ID
	}

	public void preWindowOpen(IWorkbenchWindowConfigurer configurer) {
		super.preWindowOpen(configurer);
		configurer.setShowStatusLine(true);
		configurer.setShowPerspectiveBar(true);
	}

	public void fillActionBars(IWorkbenchWindow window, IActionBarConfigurer configurer, int flags) {
		super.fillActionBars(window, configurer, flags);
		if ((flags & FILL_MENU_BAR) != 0) {
			MenuManager menu = new MenuManager("&Window", IWorkbenchActionConstants.M_WINDOW);
			menu.add(ActionFactory.PREFERENCES.create(window));
			configurer.getMenuManager().add(menu);
		}
	}
}
