/*
 * Eclipse view that hosts the FileListImage drop area. createPartControl builds it, paints the
 * drag-and-drop icon loaded from inside the plugin bundle, registers it on the plugin singleton
 * for other views to reach, and subscribes the settings view to file list changes.
 */
package org.fensafen.xucker.rcp.optipngwrapper;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;
import org.fensafen.xucker.rcp.ui.FileListImage;

public class FileListImageView extends ViewPart {
    
    public static final String ID_VIEW = "org.fensafen.xucker.rcp.optipngwrapper.FileListImageView";
    private FileListImage fileListImage;
    
    public void createPartControl(Composite parent) {
        fileListImage = new FileListImage(parent, SWT.NONE);
        // set image
        Image canvasImage =ImageDescriptor.createFromURL(OptipngWrapperPlugin.getDefault().find(new Path(Messages.getString("drag_and_drop.icon")))).createImage();
        fileListImage.setImage(canvasImage);

        OptipngWrapperPlugin.getDefault().setFileListImage(fileListImage);
        // the settings view, made before this one in the perspective, enables Optimize as files come and go
        fileListImage.getFileListTable().addFileListChangeListener(OptipngWrapperPlugin.getDefault().getWrapperView());

    }

    public FileListImage getFileListImage() {
        return fileListImage;
    }

    public void setFocus() {}
    
}
