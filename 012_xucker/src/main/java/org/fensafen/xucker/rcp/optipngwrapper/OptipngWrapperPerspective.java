/*
 * Builds the initial page: the editor area is hidden, the settings view goes on the left, the file
 * list view to its right, and the result view under the file list.
 */
package org.fensafen.xucker.rcp.optipngwrapper;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;

/**
 * OptipngWrapperPerspective<br>
 */
public class OptipngWrapperPerspective implements IPerspectiveFactory {

    public static final String ID = "org.fensafen.xucker.rcp.optipngwrapper.OptipngWrapperPerspective";

    public void createInitialLayout(IPageLayout layout) {
        layout.setEditorAreaVisible(false);
        
        String editorArea = layout.getEditorArea();
        
        // left
        IFolderLayout left;
        // The folder ids "left" and "top" are the reference names for the later folders, so each
        // folder must be created before any folder placed relative to it.
        left = layout.createFolder("left", IPageLayout.LEFT, (float) 0.1d, editorArea); //$NON-NLS-1$
        left.addView("org.fensafen.xucker.rcp.optipngwrapper.views.OptipngWrapperView");

        // top
        IFolderLayout top;
        top = layout.createFolder("top", IPageLayout.RIGHT, (float) (0.35d + 0.005d), "left"); //$NON-NLS-1$ //$NON-NLS-2$
        top.addView(FileListImageView.ID_VIEW);
        
        // bottom
        IFolderLayout bottom;
        // Splits the file list's space at 0.7, and the results take the part below.
        bottom = layout.createFolder("bottom", IPageLayout.BOTTOM, (float) (0.7d), "top");
        bottom.addView("org.fensafen.xucker.rcp.optipngwrapper.views.ResultView");


        // window property
        IWorkbench workbench = PlatformUI.getWorkbench();
        WorkbenchWindow activeWorkbenchWindow = (WorkbenchWindow) workbench.getActiveWorkbenchWindow();
        
    }    
}
