package org.fensafen.xucker.rcp.optipngwrapper;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;

/**
 * The OptiPNG wrapper window: opens on OptipngWrapperPerspective, with the status line, where the
 * wrapper view reports progress.
 */
public class OptipngWrapperWorkbenchAdvisor extends WorkbenchAdvisor {

	public String getInitialWindowPerspectiveId() {
		return "org.fensafen.xucker.rcp.optipngwrapper.OptipngWrapperPerspective"; // OptipngWrapperPerspective.ID
	}

	public void preWindowOpen(IWorkbenchWindowConfigurer configurer) {
		super.preWindowOpen(configurer);
		configurer.setShowStatusLine(true);
	}
}
