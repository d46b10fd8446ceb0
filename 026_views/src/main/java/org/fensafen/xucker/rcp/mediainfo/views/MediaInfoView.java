/*
 * Shows the media information of one file as a tree in an Eclipse view. A file path reaches
 * setFile from either the browse button's file dialog or a file dropped on the tree. setFile
 * stores the path in pathLabel, and setTree reads it back from there. setTree then runs
 * MediaInfoParser using the mediainfo_path preference and rebuilds the tree with three levels:
 * name, key and value. pathLabel is the state these paths share, so createPartControl must run
 * before setFile.
 */
package org.fensafen.xucker.rcp.mediainfo.views;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.fensafen.xucker.rcp.mediainfo.Info;
import org.fensafen.xucker.rcp.mediainfo.MediaInfoParser;
import org.fensafen.xucker.rcp.mediainfo.MediaInfoRcpPlugin;
import org.fensafen.xucker.rcp.ui.CopyDropTargetAdapter;

public class MediaInfoView extends ViewPart {
	/**
	 * The view id is the fully qualified class name, so the view's registration must use that same
	 * string.
	 */
	public static final String ID_VIEW = MediaInfoView.class.getName(); //$NON-NLS-1$

	private Label pathLabel;
	private Tree tree;
	private Label infoLabel;

	/**
	 * This is a callback that will allow us to create the viewer
	 * and initialize it.
	 */
	public void createPartControl(Composite parent) {
		// Single column layout: the path label, button, tree and info label stack vertically, and
		// only the tree grows in both directions.
		parent.setLayout(new GridLayout(1, false));
		this.pathLabel = new Label(parent, SWT.NONE);
		this.pathLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Button browse = new Button(parent, SWT.NONE);
		browse.addSelectionListener(new FileChoice());
		browse.setText("browse");

		this.tree = new Tree(parent, SWT.NONE);

		GridData treeGridData = new GridData(GridData.FILL_BOTH);
		this.tree.setLayoutData(treeGridData);

		this.infoLabel = new Label(parent, SWT.NONE);
		this.infoLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Transfer[] types = new Transfer[] { FileTransfer.getInstance() };
		int operations = DND.DROP_COPY;
		// Only the tree accepts drops, and only as a copy of a file list.
		DropTarget target = new DropTarget(this.tree, operations);
		target.setTransfer(types);
		target.addDropListener(new DropMonitor(this));
	}

	/**
	 * Loads the first dropped entry that is a regular file and ignores the rest. For example,
	 * dropping a folder together with a.mkv loads a.mkv. Directories and nonexistent paths are
	 * skipped, and if none qualifies the view is unchanged.
	 */
	public static class DropMonitor extends CopyDropTargetAdapter {
		final MediaInfoView mediaInfoView;

		public DropMonitor(MediaInfoView mediaInfoView) {
			this.mediaInfoView = mediaInfoView;
		}

		public void drop(DropTargetEvent event) {
			// The cast holds because FileTransfer is the only transfer type registered on the
			// target.
			String[] files = (String[])event.data;
			for (int i = 0; i < files.length; i++) {
				File file = new File(files[i]);
				if (file.isFile()) {
					this.mediaInfoView.setFile(file.getAbsolutePath());
					return;
				}
			}
		}
	}

	/**
	 * Rebuilds the tree from the path currently shown in pathLabel, so the label must be set
	 * before this runs.
	 */
	private void setTree() {

		// The preference is read on every call, so a changed mediainfo path takes effect at the
		// next load.
		MediaInfoParser mediaInfoParser = new MediaInfoParser(MediaInfoRcpPlugin.getDefault().getPluginPreferences().getString("mediainfo_path"));

		try {
			// Cleared before parsing, so an IOException leaves the tree empty; the info label is
			// cleared and a message is shown in that case.
			this.tree.removeAll();

			Info[] infos = mediaInfoParser.parse(new File(this.pathLabel.getText()));
			// mediainfo -f prints no "using MediaInfoLib" line on some versions: the label is then empty.
			String information = mediaInfoParser.getMediaInfoInfomation();
			this.infoLabel.setText(information != null ? information : "");

			// Each Info becomes a top item, each of its keys a child, and each value of that key a
			// grandchild. A key with several values therefore gets several leaves.
			for (int i = 0; i < infos.length; i++) {
				TreeItem treeItem = new TreeItem(this.tree, SWT.NONE);
				treeItem.setText(infos[i].getName());
				String[] keys = infos[i].getKeys();
				for (int j = 0; j < keys.length; j++) {
					TreeItem keyvalue = new TreeItem(treeItem, SWT.NONE);
					keyvalue.setText(keys[j]);
					String[] values = infos[i].getValues(keys[j]);
					for (int k = 0; k < values.length; k++) {
						TreeItem valueItem = new TreeItem(keyvalue, SWT.NONE);
						valueItem.setText(values[k]);
					}
					// Keys and infos are expanded as they are built, so every value is visible
					// without clicking.
					keyvalue.setExpanded(true);
				}
				treeItem.setExpanded(true);
			}

		} catch (IOException e) {
			e.printStackTrace();
			this.infoLabel.setText("");
			MessageBox messageBox = new MessageBox(this.tree.getShell());
			messageBox.setText("mediainfo failed");
			messageBox.setMessage("could not read media information.\ncheck the mediainfo path at preferences and the file.");
			messageBox.open();
		}
	}

	public void setFocus() {
	}

	/**
	 * Shared entry point for both the drop listener and the browse dialog.
	 */
	public void setFile(String filePath) {
		this.pathLabel.setText(filePath);
		setTree();
	}

	public class FileChoice implements SelectionListener {

		public FileChoice() {
		}

		public void widgetDefaultSelected(SelectionEvent event) {
		}

		public void widgetSelected(SelectionEvent event) {
			String mediaInfoPath = MediaInfoRcpPlugin.getDefault().getPluginPreferences().getString("mediainfo_path");
			// An empty preference or a missing executable shows a message and no file dialog
			// opens. Dropped files do not go through this check.
			if (mediaInfoPath.length() == 0 || !new File(mediaInfoPath).exists()) {
				MessageBox messageBox = new MessageBox(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
				messageBox.setText("mediainfo path is wrong");
				messageBox.setMessage("set media info path at preferences.\nor mediainfo.exe not found");
				messageBox.open();
				return;
			}

			FileDialog fileDialog = new FileDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
			String path = fileDialog.open();
			// open returns null when the dialog is cancelled, leaving the current view unchanged.
			if (path != null) {
				MediaInfoView.this.setFile(path);
			}
		}
	}
}
