/*
 * Creates a display, runs the workbench on it with the subclass's advisor, and turns the
 * workbench's result into the application's exit code. stop closes a running workbench from the
 * display's thread.
 */
package org.fensafen.xucker.rcp.ui;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;

/**
 * An application (plugin.xml, org.eclipse.core.runtime.applications) that runs the workbench with
 * the advisor its subclass makes.
 */
public abstract class WorkbenchApplication implements IApplication {

	protected abstract WorkbenchAdvisor createAdvisor();

	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		try {
			int code = PlatformUI.createAndRunWorkbench(display, createAdvisor());
			// Only RETURN_RESTART asks the launcher to restart; every other code ends normally.
			return code == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
		} finally {
			// The display is disposed even when the workbench throws.
			display.dispose();
		}
	}

	public void stop() {
		if (!PlatformUI.isWorkbenchRunning()) return;
		final IWorkbench workbench = PlatformUI.getWorkbench();
		// Closing must happen on the UI thread, and the display may already be disposed by the
		// time the runnable runs, hence the second check.
		workbench.getDisplay().syncExec(new Runnable() {
			public void run() {
				if (!workbench.getDisplay().isDisposed()) workbench.close();
			}
		});
	}
}
