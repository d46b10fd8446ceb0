package org.fensafen.xucker.rcp.audiotools;

import org.eclipse.ui.application.WorkbenchAdvisor;
import org.fensafen.xucker.rcp.ui.WorkbenchApplication;

/**
 * The application org.fensafen.xucker.rcp.audiotools.application (plugin.xml): runs the workbench with AudioToolsWorkbenchAdvisor.
 */
public class AudioToolsApplication extends WorkbenchApplication {

	protected WorkbenchAdvisor createAdvisor() {
		return new AudioToolsWorkbenchAdvisor();
	}
}
