package org.fensafen.xucker.rcp.speech;

import org.eclipse.ui.application.WorkbenchAdvisor;
import org.fensafen.xucker.rcp.ui.WorkbenchApplication;

/**
 * The application org.fensafen.xucker.rcp.speech.application (plugin.xml): runs the workbench with SpeechWorkbenchAdvisor.
 */
public class SpeechApplication extends WorkbenchApplication {

	protected WorkbenchAdvisor createAdvisor() {
		return new SpeechWorkbenchAdvisor();
	}
}
