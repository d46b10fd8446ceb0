/*
 * Builds an Eclipse view where the user sets optipng options: the output directory or
 * overwrite-in-place, backup, keeping the modified time, level 0–7 and the executable path. Each
 * change is written to the plugin preference store, and the view launches optimization of the
 * files listed in FileListImageView. Pressing optimize checks the executable path, configures an
 * OptiPNGExecuter and begins a status-line progress task, then runs the executer on a new thread
 * through run(). The executer calls optimizeStart and optimizeEnd from that thread, and these pass
 * progress updates to the UI thread with syncExec. When execution finishes, CreateResultDialog is
 * posted to fill ResultView and re-enable the button; the executing flag keeps checkOptimizeButton
 * from enabling the button during a run.
 */
package org.fensafen.xucker.rcp.optipngwrapper.views;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.part.ViewPart;
import org.fensafen.xucker.rcp.ui.FileStatusChangeEvent;
import org.fensafen.xucker.rcp.ui.FileStatusChangeListener;
import org.fensafen.xucker.optipngwrapper.OptiPNGExecuter;
import org.fensafen.xucker.optipngwrapper.ResultData;
import org.fensafen.xucker.rcp.optipngwrapper.FileListImageView;
import org.fensafen.xucker.rcp.optipngwrapper.Messages;
import org.fensafen.xucker.rcp.optipngwrapper.OptimizeListener;
import org.fensafen.xucker.rcp.optipngwrapper.OptipngWrapperPlugin;
import org.fensafen.xucker.rcp.ui.CopyDropTargetAdapter;

public class OptipngWrapperView extends ViewPart implements
		SelectionListener, FileStatusChangeListener, Runnable,OptimizeListener {
	public final static String ID_VIEW = OptipngWrapperView.class.getName();
	private Action action1;
	private Action action2;
	private Group group1;
	private Button sameoutput;
	private Text outputLabel;
	private Button outputButton;
	private Group group2;
	private Button dobackup;
	private Button optimizeButton;
	private Group group3;
	private Table table1;
	private Group group4;
	private CCombo level;
	private Text optiPngLabel;
	private Button optiPngButton;
	private Shell shell;
	private Image logoImage;
	private Color group4Background;
	/**
	 * Written on the UI thread by do_optimizeButton and read on the worker thread by run(), so one
	 * instance is shared across both threads for the length of a run.
	 */
	OptiPNGExecuter executer =null;
	/**
	 * Holds the worker started by do_optimizeButton; run() sets it back to null when it finishes.
	 */
	Thread thread=null;
	private Button keepmodified;
	/**
	 * Total work units for the progress monitor, equal to the number of files handed to the
	 * executer.
	 */
	int maxprogress;
	/**
	 * Incremented on the worker thread in optimizeEnd, once per finished file.
	 */
	int currentprogress;

	/**
	 * Widgets are built top to bottom in the parent's one-column grid, then values are loaded from
	 * the preference store. Loading must come last because the setters overwrite the defaults set
	 * above.
	 */
	public void createPartControl(Composite parent) {
		shell = parent.getShell();
		OptipngWrapperPlugin.getDefault().setWrapperView(this);
		parent.setLayout(new GridLayout(1, false));
		this.optimizeButton = new Button(parent, SWT.NONE);
		this.optimizeButton.setText(Messages.getString("optimize"));
		this.optimizeButton.setEnabled(false);
		this.optimizeButton.addSelectionListener(this);

		parent.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		GridData optimizeButton_data = new GridData(GridData.FILL_BOTH);
		optimizeButton_data.heightHint = 32;
		this.optimizeButton.setLayoutData(optimizeButton_data);

		this.group1 = new Group(parent, SWT.NONE);
		this.group1.setText(Messages.getString("export"));
		this.group1.setLayout(new FillLayout(SWT.VERTICAL));
		GridData group1_data = new GridData(GridData.FILL_HORIZONTAL);
		this.group1.setLayoutData(group1_data);
		this.sameoutput = new Button(this.group1, SWT.CHECK);
		this.sameoutput.setText(Messages.getString("overwrite_input"));
		this.sameoutput.addSelectionListener(this);
		this.outputLabel = new Text(this.group1, SWT.READ_ONLY);
		this.outputLabel.setText("");

		this.outputLabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		GridData outputLabel_data = new GridData(GridData.FILL_HORIZONTAL);
		this.outputLabel.setLayoutData(outputLabel_data);
		Transfer[] types = new Transfer[] { FileTransfer.getInstance() };
		int operations = DND.DROP_COPY;
		// The output text field accepts dropped files; DropMonitor keeps only directories from the
		// drop.
		DropTarget target2 = new DropTarget(outputLabel, operations);
		target2.setTransfer(types);
		target2.addDropListener(new DropMonitor(this));
		this.outputButton = new Button(this.group1, SWT.NONE);
		this.outputButton.setText(Messages.getString("output_dir"));
		this.outputButton.addSelectionListener(this);
		GridData outputButton_data = new GridData();

		this.group2 = new Group(parent, SWT.NONE);
		this.group2.setText(Messages.getString("option"));
		GridData group2_data = new GridData(GridData.FILL_HORIZONTAL);
		this.group2.setLayoutData(group2_data);
		this.group2.setLayout(new FillLayout(SWT.VERTICAL));
		this.dobackup = new Button(this.group2, SWT.CHECK);
		this.dobackup.setText(Messages.getString("backup_before_optimize"));
		this.dobackup.setSelection(true);
		this.dobackup.addSelectionListener(this);
		this.keepmodified = new Button(this.group2, SWT.CHECK);
		this.keepmodified.setText(Messages.getString("keep_last_modified"));
		this.keepmodified.setSelection(true);
		this.keepmodified.addSelectionListener(this);
		this.group4 = new Group(parent, SWT.NONE);
		this.group4.setText(Messages.getString("setting"));
		// This Color holds an OS resource owned by the view and is released in dispose().
		this.group4Background = new Color(Display.getCurrent(), 60, 180, 255);
		this.group4.setBackground(this.group4Background);
		GridData group4_data = new GridData(GridData.FILL_HORIZONTAL);
		this.group4.setLayoutData(group4_data);

		GridLayout group4_layout = new GridLayout();

		this.group4.setLayout(group4_layout);
		Label label = new Label(this.group4, SWT.NONE);
		label.setText(Messages.getString("level"));
		this.level = new CCombo(this.group4, SWT.READ_ONLY);
		// Items are the digits 0 through 7, so each item's index equals its level. do_level stores
		// the index and the executer receives getText(); for index 5 both give "5".
		for (int i = 0; i <= 7; i++) {
			level.add(new StringBuffer().append(i).toString());
		}
		// Level 5 is the default when the store has no level saved.
		this.level.select(5);
		this.level.addSelectionListener(this);
		GridData level_data = new GridData();
		this.level.setLayoutData(level_data);
		this.optiPngLabel = new Text(this.group4, SWT.READ_ONLY);
		this.optiPngLabel.setText("");
		GridData optiPngLabel_data = new GridData(GridData.FILL_HORIZONTAL);
		this.optiPngLabel.setLayoutData(optiPngLabel_data);
		this.optiPngButton = new Button(this.group4, SWT.NONE);
		this.optiPngButton.setText(Messages.getString("optipng_path"));
		this.optiPngButton.addSelectionListener(this);
		GridData optiPngButton_data = new GridData();
		// The logo image is created from the plugin's icons folder and is owned by the view until
		// dispose().
		this.logoImage = ImageDescriptor.createFromURL(
				OptipngWrapperPlugin.getDefault().find(
						new Path("icons/optipngwrapper_logo.png"))).createImage();

		Label canvas = new Label(parent, SWT.NONE);
		canvas.setImage(this.logoImage);
		GridData canvas_data = new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_CENTER);
		canvas.setLayoutData(canvas_data);
		// The preference field must be set before do_sameoutput below runs, because that method
		// writes to the store.
		preference = OptipngWrapperPlugin.getDefault().getPreferenceStore();
		String path = preference.getString("optipng_path");
		if (path.length() > 0)
			this.optiPngLabel.setText(path);
		String levelString = preference.getString("level");
		int index = 5;
		// An empty string means no level was saved. A stored value is an index written by
		// do_level, so "3" selects item 3; a non-numeric value makes parseInt throw.
		if (levelString.length() > 0) {
			index = Integer.parseInt(levelString);
			this.level.select(index);
		}
		// getBoolean yields false when neither a value nor a default is stored, so these
		// checkboxes can start cleared despite the true set earlier.
		this.keepmodified.setSelection(preference.getBoolean("keepmodified"));
		this.dobackup.setSelection(preference.getBoolean("dobackup"));
		this.sameoutput.setSelection(preference.getBoolean("sameoutput"));
		this.outputLabel.setText(preference.getString("output"));
		// Applies the loaded overwrite flag to the enabled state of the output controls and writes
		// the flag back to the store.
		do_sameoutput();
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		this.level.setFocus();
	}

	/**
	 * Releases only the image and colour created in createPartControl; the widgets are disposed
	 * with their parent.
	 */
	public void dispose() {
		if (this.logoImage != null) {
			this.logoImage.dispose();
		}
		if (this.group4Background != null) {
			this.group4Background.dispose();
		}
		super.dispose();
	}

	/**
	 * Every widget registers this same listener, so the handler is picked by comparing the event
	 * source by identity.
	 */
	public void widgetSelected(SelectionEvent event) {
		Object target = event.getSource();
		if (target == this.sameoutput) {
			do_sameoutput();
			// Toggling overwrite can add or remove the only output destination, so the optimize
			// button state is recomputed.
			checkOptimizeButton();
		} else if (target == this.outputButton) {
			do_outputButton();
		} else if (target == this.dobackup) {
			do_dobackup();
		} else if (target == this.optimizeButton) {
			do_optimizeButton();
		} else if (target == this.table1) {
			do_table1();
		} else if (target == this.level) {
			System.out.println(this.level.getSelectionIndex());
			do_level();
		} else if (target == this.optiPngButton) {
			do_optiPngButton();
		}else if (target == this.keepmodified) {
			do_keepmodifiedButton();
		}
	}

	private void do_keepmodifiedButton() {
		this.preference.setValue("keepmodified", this.keepmodified.getSelection());
		
	}

	/**
	 * Runs on the worker thread started by do_optimizeButton. An IOException is reported through
	 * asyncExec because SWT widgets may only be touched on the UI thread. The result dialog is
	 * posted even after an exception, so the button is re-enabled and the monitor finished either
	 * way.
	 */
	public void run() {
		if(executer!=null){
			try {
				executer.execute();
			} catch (final IOException e) {
				e.printStackTrace();
				shell.getDisplay().asyncExec(new Runnable() {
					public void run() {
						MessageBox dialog = new MessageBox(shell, SWT.ICON_ERROR);
						dialog.setText(Messages.getString("Error"));
						dialog.setMessage(e.toString());
						dialog.open();
					}
				});
			}
			shell.getDisplay().asyncExec(new CreateResultDialog(executer.getResultData()));
			executing=false;
		}else{
			System.out.println("executer null");
		}
		thread=null;
	}

	public void widgetDefaultSelected(SelectionEvent arg0) {
	}

	/**
	 * Stores the flag and disables the output directory controls when files are overwritten in
	 * place.
	 */
	private void do_sameoutput() {
		this.preference.setValue("sameoutput",this.sameoutput.getSelection());
		if (this.sameoutput.getSelection()) {
			this.outputButton.setEnabled(false);
			this.outputLabel.setEnabled(false);
		} else {
			this.outputButton.setEnabled(true);
			this.outputLabel.setEnabled(true);
		}
	}
	/**
	 * A cancelled dialog returns null and leaves the previous directory, but the button state is
	 * still rechecked.
	 */
	public void do_outputButton() {
		DirectoryDialog dialog = new DirectoryDialog(this.shell, SWT.OPEN);
		String file = dialog.open();
		if (file != null) {
			this.outputLabel.setText(file);
			preference.setValue("output", file);
		}
		checkOptimizeButton();
	}
	public void do_dobackup() {
		preference.setValue("dobackup", dobackup.getSelection());
	}
	/**
	 * The button is disabled and executing is set first, so checkOptimizeButton calls from other
	 * events keep it off during the run. The path must be non-empty and name an existing file;
	 * otherwise the error box is shown and both are restored.
	 */
	public void do_optimizeButton() {
		this.optimizeButton.setEnabled(false);
		executing=true;
		String optiPngPath = this.optiPngLabel.getText();
		File optiPngFile = null;
		if (!optiPngPath.equals("")) {
			optiPngFile = new File(optiPngPath);
			if (!optiPngFile.exists()) {
				optiPngFile = null;
			}
		}
		if (optiPngFile != null) {
			executer = new OptiPNGExecuter();
			executer.setOptipngPath(optiPngFile.getAbsolutePath());
			executer.setLevel(this.level.getText());
			executer.setDoBackup(this.dobackup.getSelection());
			executer.setBackupExtension(".bk");
			executer.setTimeKeep(this.keepmodified.getSelection());
			// An output directory is passed only when one is set and overwrite is off; otherwise
			// the executer receives no output.
			if (this.outputLabel.getText().length() > 0
					&& !this.sameoutput.getSelection()) {
				executer.setOutput(new File(this.outputLabel.getText()));
			}
			// Requires the file list view to be open in the active page, since findView returns
			// null when it is not.
			FileListImageView fileListImageView = (FileListImageView) PlatformUI
					.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.findView(FileListImageView.ID_VIEW);
			String[] files = fileListImageView.getFileListImage()
					.getFileListTable().getFiles();
			for (int i = 0; i < files.length; i++) {
				executer.addFile(files[i]);
			}
			IWorkbench workbench = PlatformUI.getWorkbench();
			// The cast to the internal WorkbenchWindow is what reaches the status line manager and
			// its progress monitor.
			WorkbenchWindow  workbenchWindow =(WorkbenchWindow) workbench.getActiveWorkbenchWindow();
			IStatusLineManager lineManager = workbenchWindow.getStatusLineManager();
			this.monitor = lineManager.getProgressMonitor();
			executer.setOptimizeListener(this);
			// Each file is one unit and optimizeEnd reports one unit per file, so 4 files give
			// beginTask(..., 4) followed by four worked(1) calls.
			maxprogress=files.length;
			currentprogress=0;
			monitor.beginTask(Messages.getString("optimize_png_file"),maxprogress);
			thread=new Thread(this);
			thread.start();
			return;
			
		}
		// Reached only when the executable path is empty or the file does not exist.
		MessageBox dialog = new MessageBox(this.shell, SWT.ICON_ERROR);
		dialog.setText(Messages.getString("Error"));
		dialog.setMessage(Messages.getString("optipng_not_found"));
		dialog.open();
		executing=false;
		this.optimizeButton.setEnabled(true);
	}
	/**
	 * While the view's executing flag is true, this thread wakes the display every 100 ms and
	 * posts a DoWake to it.
	 */
	public static class wakeUpper extends Thread{
		public wakeUpper(OptipngWrapperView view){
			this.view=view;
		}
		final OptipngWrapperView view;
		public void run(){
			DoWake wake=view.new DoWake();
			while (view.executing) {
				view.shell.getDisplay().wake();
				System.out.println("waveup");
				view.shell.getDisplay().asyncExec(wake);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			}
		}

		
	}
	/**
	 * Runs one readAndDispatch pass on the UI thread each time it is posted.
	 */
	public class DoWake implements Runnable{

		public void run() {
			System.out.println("read1");
			shell.getDisplay().readAndDispatch();
			System.out.println("read2");
		}
		
	}
	/**
	 * Posted to the UI thread when execution ends. It requires ResultView to be open in the active
	 * page, then re-enables optimize and closes the progress task.
	 */
	public class CreateResultDialog implements Runnable {
		private ResultData[] data;

		CreateResultDialog(ResultData[] data) {
			this.data = data;
		}

		public void run() {
			ResultView resultView = (ResultView) PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage().findView(
							ResultView.ID_VIEW);
			resultView.setResultData(data);
			optimizeButton.setEnabled(true);
			monitor.done();
		}
	}

	public void do_table1() {

		System.out.println("table1");
	}

	public void do_menu1() {
		System.out.println("menu1");
	}

	public void do_addFileMenu() {
		System.out.println("addFileMenu");
	}

	public void do_addFolderMenu() {
		System.out.println("addFolderMenu");
	}

	/**
	 * Saves the selection index as a string, which createPartControl parses back on the next
	 * start.
	 */
	public void do_level() {
		this.preference.setValue("level",new StringBuffer().append(this.level.getSelectionIndex()).toString());
	}

	public void do_optiPngButton() {
		FileDialog dialog = new FileDialog(this.shell, SWT.OPEN);
		// The filter limits the dialog to files named optipng.exe.
		String[] filename = { "optipng.exe" };
		dialog.setFilterExtensions(filename);
		String path = dialog.open();
		if (path != null) {
			this.optiPngLabel.setText(path);
			preference.setValue("optipng_path", path);
		}
	}

	/**
	 * For each dropped directory the output text and stored output are overwritten, so the last
	 * directory wins and plain files are ignored. Dropping a.png, dirA, dirB leaves dirB.
	 */
	public static class DropMonitor extends CopyDropTargetAdapter {
		final OptipngWrapperView view;

		public DropMonitor(OptipngWrapperView view) {
			this.view = view;
		}

		public void drop(DropTargetEvent event) {
			String[] files = (String[]) event.data;
			for (int i = 0; i < files.length; i++) {
				File file = new File(files[i]);
				if (file.isDirectory()) {
					this.view.outputLabel.setText(files[i]);
					this.view.preference.setValue("output", files[i]);
				}
			}
			this.view.checkOptimizeButton();
		}
	}

	public void removeList(FileStatusChangeEvent event) {
		checkOptimizeButton();
	}

	private boolean executing=false;
	private IProgressMonitor monitor;
	private IPreferenceStore preference;
	/**
	 * Enables optimize only when nothing is executing, the file list has at least one file, and
	 * either overwrite is on or an output directory is set.
	 */
	private void checkOptimizeButton() {
		FileListImageView fileListImageView = (FileListImageView) PlatformUI.getWorkbench()
		.getActiveWorkbenchWindow().getActivePage().findView(
				FileListImageView.ID_VIEW);
		if(!executing){
			if (fileListImageView
					.getFileListImage().getFileListTable()
					.getFileCount() > 0 && (sameoutput.getSelection() ||this.outputLabel.getText().length()>0)) {
				optimizeButton.setEnabled(true);
			} else {
				optimizeButton.setEnabled(false);
			}
		}else{
			this.optimizeButton.setEnabled(false);
		}
	}

	public void addList(FileStatusChangeEvent event) {
		checkOptimizeButton();
	}

	/**
	 * Called from the worker thread; syncExec blocks that thread until the monitor update has run
	 * on the UI thread.
	 */
	public void optimizeEnd(File input, File output, long preSize, long endSize) {
		currentprogress++;
		shell.getDisplay().syncExec(new OptimizeEnd(currentprogress));
		System.out.println(this.currentprogress);
		
	}
	public class OptimizeEnd implements Runnable{
		int current;

		public OptimizeEnd(int current) {
			this.current = current;
		}
		public void run() {
			// worked() takes an increment, one file per call
			monitor.worked(1);
		}
	}
	public class OptimizeStart implements Runnable{
		String name;

		public OptimizeStart(String name) {
			this.name= name;
		}

		public void run() {
			monitor.subTask(name);
			
		}
	}
	/**
	 * Shows the input file's name as the progress subtask before that file is processed.
	 */
	public void optimizeStart(File input, File output) {
		shell.getDisplay().syncExec(new OptimizeStart(input.getName()));
	}
}
