package org.fensafen.xucker.rcp.optipngwrapper;

import org.eclipse.ui.application.WorkbenchAdvisor;
import org.fensafen.xucker.rcp.ui.WorkbenchApplication;

/**
 * The application org.fensafen.xucker.rcp.optipngwrapper.application (plugin.xml): runs the workbench with OptipngWrapperWorkbenchAdvisor.
 */
public class OptipngWrapperApplication extends WorkbenchApplication {

	protected WorkbenchAdvisor createAdvisor() {
		return new OptipngWrapperWorkbenchAdvisor();
	}
}
