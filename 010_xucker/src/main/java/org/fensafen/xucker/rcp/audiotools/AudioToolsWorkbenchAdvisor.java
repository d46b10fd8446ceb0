package org.fensafen.xucker.rcp.audiotools;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;

/**
 * The audio tools window: opens on the default perspective, with the status line (the spectrogram
 * view reports progress there) and the perspective bar (the perspectives offer shortcuts to each
 * other).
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
}
