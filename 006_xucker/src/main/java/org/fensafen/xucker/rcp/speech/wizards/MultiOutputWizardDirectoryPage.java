/*
 * A wizard page where the user picks an audio format and an export directory and previews which
 * file name each line of text will get. createControl builds the format combo, the directory
 * chooser and the preview table in that order, then fills the table. Choosing a format stores its
 * extension in currentExtension and asks MultiOutput.current to refresh. updateTable splits
 * MultiOutput.current's text with its line delimiter and gets one file name per line from it. The
 * page is marked complete when the chooser reports an added file through addList.
 */
package org.fensafen.xucker.rcp.speech.wizards;

import java.io.File;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.fensafen.xucker.rcp.speech.AudioFileUtils;
import org.fensafen.xucker.rcp.speech.SpeechPlugin;
import org.fensafen.xucker.rcp.ui.FileDirChoicer;
import org.fensafen.xucker.rcp.ui.FileStatusChangeEvent;
import org.fensafen.xucker.rcp.ui.FileStatusChangeListener;

public class MultiOutputWizardDirectoryPage extends WizardPage implements
		FileStatusChangeListener {
	private ISelection selection;

	private Table table;

	private FileDirChoicer choicer;

	/**
	 * Set from the combo's selected label by extensionChanged.
	 */
	private String currentExtension;
	private CCombo fileTypeCombo;

	public MultiOutputWizardDirectoryPage(ISelection selection) {
		super(SpeechPlugin.getResourceString("splitexport"));
		setTitle(SpeechPlugin.getResourceString("choose_directory"));
		setDescription(SpeechPlugin.getResourceString("choose_export_directory"));
		this.selection = selection;

	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		setControl(container);
		GridLayout gridLayout = new GridLayout(1, true);
		container.setLayout(gridLayout);

		Label exportFileLabel = new Label(container, SWT.NULL);
		exportFileLabel
				.setText(SpeechPlugin.getResourceString("export_file_format"));
		String[] fileLabels = AudioFileUtils.createFileDialogName();

		fileTypeCombo = new CCombo(container, SWT.READ_ONLY);
		// The last two labels from createFileDialogName are left out of the combo.
		for (int i = 0; i < fileLabels.length - 2; i++) {
			fileTypeCombo.add(fileLabels[i]);
		}
		// Selecting the first entry and running extensionChanged before the listener is attached
		// means currentExtension holds a value before the user touches the combo.
		fileTypeCombo.select(0);
		// This runs while table is still null, because createTable comes later; setTable skips its
		// work in that case.
		extensionChanged();
		fileTypeCombo.addSelectionListener(new ExtensionChange());

		choicer = new FileDirChoicer(container, SWT.NULL, 1,
				SpeechPlugin.getResourceString("export_dir"));
		choicer.getLabelLayoutData().widthHint = 100;
		// An empty preference means no directory was stored. Only a path that still exists and is
		// a directory is put into the chooser; otherwise it starts empty.
		String path = SpeechPlugin.getDefault().getPreferenceStore().getString(
				"export.directory");
		if (path.length() > 0) {
			File f = new File(path);
			if (f.exists() && f.isDirectory()) {
				choicer.setFile(f);

			}
		}

		choicer
				.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The page listens to the chooser so that picking a directory can mark it complete in
		// addList.
		choicer.addFileListChangeListener(this);

		Label l = new Label(container, SWT.NULL);
		l.setText(SpeechPlugin.getResourceString("preview"));
		createTable(container);
		initialize();
	}

	public void extensionChanged() {
		// Maps the visible combo label back to its extension, e.g. the label at index 0 after
		// select(0).
		currentExtension = AudioFileUtils
				.getExtensionByFileDialogName(fileTypeCombo
						.getItem(fileTypeCombo.getSelectionIndex()));
		MultiOutput.current.updateTable();
	}

	public class ExtensionChange implements SelectionListener {

		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public void widgetSelected(SelectionEvent e) {

			extensionChanged();
		}

	}

	private void createTable(Composite parent) {
		GridData layoutData = new GridData();
		table = new ExportTable(parent, SWT.NULL).getTable();
		layoutData.horizontalSpan = 3;
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.verticalAlignment = GridData.FILL;
		layoutData.heightHint = 200;
		table.setLayoutData(layoutData);
	}

	public void widgetSelected(SelectionEvent e) {
		updateTable();
	}

	public void updateTable() {
		// One table row per line: the file name list comes from MultiOutput.current for exactly
		// these split lines.
		String text[] = LineDelimiterChoose.split(MultiOutput.current.getText(),
				MultiOutput.current.getLineDelimiter());
		String[] filenames = MultiOutput.current.getFileNames(text);
		setTable(filenames, text);
	}

	/**
	 * Pairs fileName[i] with text[i] for each line, so fileName must have at least as many entries
	 * as text. While table is null nothing is shown.
	 */
	public void setTable(String[] fileName, String[] text) {

		if (table != null) {
			table.removeAll();

			for (int i = 0; i < text.length; i++) {
				TableItem item = new TableItem(table, SWT.NULL);
				item.setText(new String[] { fileName[i], text[i] });
			}
		}

	}

	private void initialize() {

		updateTable();
	}

	/**
	 * Returns an empty string until createControl has created the chooser.
	 */
	public String getOutputDir() {
		if (null == choicer) {
			return "";
		}
		return choicer.getAbsoluteFilePath();
	}

	/**
	 * Removal events leave the page state unchanged, so once addList has set it complete it stays
	 * complete.
	 */
	public void removeList(FileStatusChangeEvent e) {
	}

	public void addList(FileStatusChangeEvent e) {
		setPageComplete(true);
	}

	public String getCurrentExtension() {
		return this.currentExtension;
	}

	public void setCurrentExtension(String currentExtension) {
		this.currentExtension = currentExtension;
	}

}
