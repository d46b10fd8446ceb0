package org.fensafen.xucker.rcp.subplayer;

import org.eclipse.ui.application.WorkbenchAdvisor;
import org.fensafen.xucker.rcp.ui.WorkbenchApplication;

/**
 * The application org.fensafen.xucker.rcp.subplayer.application (plugin.xml): runs the workbench with SubplayerWorkbenchAdvisor.
 */
public class SubplayerApplication extends WorkbenchApplication {

	protected WorkbenchAdvisor createAdvisor() {
		return new SubplayerWorkbenchAdvisor();
	}
}
