/*
 * View that lets the user pick a media file and shows, as a tree, what the media-info program
 * reports for it. The browse button checks that the MEDIAINFO_PATH preference names an existing
 * file, opens a file dialog and puts the chosen path in pathLabel. It then calls setTree, which
 * parses that file with a fresh MediaInfoParser and fills the tree and the version label.
 * pathLabel's text is the only link between the two steps.
 */
package org.fensafen.xucker.rcp.mediainfo.views;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.SWT;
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
import org.fensafen.xucker.rcp.mediainfo.MediaInfoPreferencePage;
import org.fensafen.xucker.rcp.mediainfo.MediaInfoRcpPlugin;

/**
 * Sample RCP view.
 */
public class MediaInfoView extends ViewPart {

	/** Unique view ID name. */
	public static final String ID_VIEW = MediaInfoView.class.getName();
	private Label pathLabel;
	private Tree tree;
	private Label infoLabel;

	/**
	 * {@inheritDoc}
	 */
	public void createPartControl(Composite parent) {
		// One column stacks the path label, browse button, tree and version label from top to
		// bottom. Only the tree grabs extra vertical space.
		parent.setLayout(new GridLayout(1,false));
		this.pathLabel = new Label(parent, SWT.NONE);
		GridData pathData = new GridData(GridData.FILL_HORIZONTAL);
		pathLabel.setLayoutData(pathData);
		Button button = new Button(parent, SWT.NONE);
		button.addSelectionListener(new FileChoice());
		button.setText("browse");
		this.tree = new Tree(parent, 0);
		GridData treeData = new GridData(GridData.FILL_BOTH);
		tree.setLayoutData(treeData);
		this.infoLabel = new Label(parent, 0);
		GridData infoData = new GridData(GridData.FILL_HORIZONTAL);
		infoLabel.setLayoutData(infoData);
	}

	/**
	 * button listener.
	 */
	public class FileChoice implements SelectionListener{

		public void widgetDefaultSelected(SelectionEvent e) { }
		public void widgetSelected(SelectionEvent e) {
			String mediaInfoPath = MediaInfoRcpPlugin.getDefault().getPluginPreferences().getString(MediaInfoPreferencePage.MEDIAINFO_PATH);
			// An empty or missing path shows a message box instead of the dialog, so the parser is
			// never started without an existing program file.
			if(mediaInfoPath.length() != 0 && new File(mediaInfoPath).exists()){
				FileDialog dialog = new FileDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
				String result = dialog.open();
				// A cancelled dialog returns null and leaves the label and tree as they were.
				if(result != null){
					pathLabel.setText(result);
					setTree();
				}
			}else{
				MessageBox box = new MessageBox(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
				box.setText("mediainfo path is wrong");
				box.setMessage("set media info path at preferences.\nor mediainfo.exe not found");
				box.open();
			}
		}
		
	};
	private void setTree() {
		// A new parser on each call reads the current preference, unlike the cached one from
		// MediaInfoRcpPlugin.getParser.
		MediaInfoParser parser = new MediaInfoParser(MediaInfoRcpPlugin.getDefault().getPluginPreferences().getString(MediaInfoPreferencePage.MEDIAINFO_PATH));
		try {
			// The tree is cleared before parsing, so if parse throws, the tree stays empty and the
			// error is only printed.
			this.tree.removeAll();
			Info[] infos = parser.parse(new File(this.pathLabel.getText()));
			
			String mediaInfoVersion = parser.getMediaInfoInfomation();
			this.infoLabel.setText(mediaInfoVersion != null ? mediaInfoVersion : "");
			
			for (int cnt = 0; cnt < infos.length; cnt++) {
				// The tree has three levels: a node for each section, a child for each key and a
				// grandchild for each value, for example Audio > Bit rate > 128000.
				TreeItem item = new TreeItem(this.tree, 0);
				item.setText(infos[cnt].getName());
				String[] keys = infos[cnt].getKeys();
				for (int cnt2 = 0; cnt2 < keys.length; cnt2++) {
					TreeItem keyvalue = new TreeItem(item, 0);
					keyvalue.setText(keys[cnt2]);
					String[] values = infos[cnt].getValues(keys[cnt2]);
					for (int cnt3 = 0; cnt3 < values.length; cnt3++) {
						TreeItem value = new TreeItem(keyvalue, 0);
						value.setText(values[cnt3]);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * {@inheritDoc}
	 */
	public void setFocus() {
	}

}
