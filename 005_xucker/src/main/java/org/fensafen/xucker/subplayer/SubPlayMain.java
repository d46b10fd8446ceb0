/*
 * Runs a standalone SWT window that shows subtitles from a project and plays their time ranges
 * through MultiTimeAudioPlayer on a background thread. A project holds two subtitle paths, an
 * audio path and marks. It is filled from SubPlayFileXmlDialog through update or read from XML by
 * open, and both end in load, which rereads the lists, resets index to 0 and calls show. The do_*
 * menu actions move index, start or stop playing, and change the preference bean, which is read at
 * start-up and written back when the shell is disposed. The player reports each subtitle it plays,
 * and the window follows it on the UI thread.
 */
package org.fensafen.xucker.subplayer;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.fensafen.xucker.rcp.subplayer.MultiTimeAudioListener;
import org.fensafen.xucker.rcp.subplayer.MultiTimeAudioPlayer;
import org.fensafen.xucker.rcp.subplayer.PlayPatternComposite;
import org.fensafen.xucker.rcp.subplayer.TimeBaseFileObjectReadUtils;
import org.fensafen.xucker.subtitle.StandardSubObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * The main window of the SWT subtitle player: shows the current first and second subtitle, plays
 * their time ranges from the audio file and keeps the project (paths and marks) in an XML file.
 * The settings of the 設定 menu are kept in subplay_conf.xml in the user's home.
 */
public class SubPlayMain implements SubPlayFileUpdater, MultiTimeAudioListener {
	public static Log log = LogFactory.getLog(SubPlayMain.class);
	private String HOMEPAGE_URL = "http://www.subplayer-app.example/product/subplayer.html";
	private String APP_NAME = "SubPlayer";

	Shell shell;
	SubMainMenu menu;
	private Label firstLabel;
	private Label secondLabel;
	private Label statusLabel;
	/**
	 * Replaced by do_newz and open, so load rebuilds markControler to read the new object's marks.
	 */
	private SubPlayFileXmlObject subPlayFileXmlObject = new SubPlayFileXmlObject();
	private SubPlayPreferenceXmlObject preference = new SubPlayPreferenceXmlObject();
	private File preferenceFile = new File(System.getProperty("user.home"), "subplay_conf.xml");
	private File projectFile;
	/**
	 * sublist drives navigation and playing; secondSublist is only shown, paired with sublist by
	 * position.
	 */
	private List sublist = new ArrayList();
	private List secondSublist = new ArrayList();
	/**
	 * Position in sublist; move keeps it in range and load resets it to 0.
	 */
	private int index;
	private MarkControler markControler = new MarkControler(subPlayFileXmlObject);
	private MultiTimeAudioPlayer player = new MultiTimeAudioPlayer();
	private Thread playThread;

	/**
	 * Standard SWT loop: it dispatches events until the window is closed and then frees the
	 * display.
	 */
	public static void main(String[] args) {
		Display display = new Display();
		Shell shell = new Shell(display);
		new SubPlayMain(shell);
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}

	public SubPlayMain(Shell shell) {
		this.shell = shell;
		shell.setText(APP_NAME);
		shell.setSize(600, 240);
		shell.setLayout(new GridLayout());
		firstLabel = new Label(shell, SWT.WRAP);
		firstLabel.setLayoutData(new GridData(GridData.FILL_BOTH));
		secondLabel = new Label(shell, SWT.WRAP);
		secondLabel.setLayoutData(new GridData(GridData.FILL_BOTH));
		statusLabel = new Label(shell, SWT.NONE);
		statusLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		menu = new SubMainMenu(shell);
		menu.setExecuteObject(this);
		player.setMultiTimeAudioListener(this);
		// A settings file that is missing, fails the check in readXml or holds another class
		// leaves the defaults in place.
		if (preferenceFile.exists()) {
			Object object = readXml(preferenceFile);
			if (object instanceof SubPlayPreferenceXmlObject) {
				preference = (SubPlayPreferenceXmlObject) object;
			}
		}
		menu.getMenuItem("checkPlaySound").setSelection(preference.isPlayFirstAudio());
		menu.getMenuItem("checkPlayFirstSub").setSelection(preference.isPlayFirstSub());
		menu.getMenuItem("checkPlaySecondSub").setSelection(preference.isPlaySecondSub());
		menu.getMenuItem("checkStartNew").setSelection(preference.isCreateNew());
		menu.getMenuItem("checkRepeat").setSelection(preference.isRepeat());
		menu.getMenuItem("checkReverse").setSelection(preference.isReverse());
		String[] radios = {"w0", "w1", "w3", "w10", "w15", "w30", "w45", "w60", "m0", "m1", "m1p5", "m2", "m2p5", "m3", "m4", "m5", "m10"};
		for (int i = 0; i < radios.length; i++) {
			// The first eight keys are wait times and the rest margins. Example: a stored wait
			// time of 10000 selects "w10", and a margin of 250 selects "m2p5".
			int time = i < 8 ? preference.getWaittime() : preference.getMargintime();
			menu.getMenuItem(radios[i]).setSelection(time == toMillisecond(radios[i]));
		}
		// Playback is stopped before the window goes, and the settings are saved on every close,
		// including do_exit.
		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				stopPlayer();
				writeXml(preferenceFile, preference);
			}
		});
		show();
		// opened here, so that the file dialog of "start new" opens over it
		shell.open();
		if (preference.isCreateNew()) {
			do_newz(menu);
		}
	}

	/**
	 * "w10" is 10 s of waiting, "m1p5" a margin of 0.15 s.
	 */
	private static int toMillisecond(String key) {
		String value = key.substring(1).replace('p', '.');
		// Example: "m2p5" gives "2.5" × 100 = 250 ms, and "w3" gives 3 × 1000 = 3000 ms.
		return (int) (Double.parseDouble(value) * (key.startsWith("w") ? 1000 : 100));
	}

	// SubPlayFileUpdater
	public SubPlayFileXmlObject getSubPlayFileXmlObject() {
		return subPlayFileXmlObject;
	}

	public void update(SubPlayFileXmlDialog dialog) {
		subPlayFileXmlObject.setFirstSubFilePath(dialog.getFirstSubFilePath());
		subPlayFileXmlObject.setSecondSubFilePath(dialog.getSecondSubFilePath());
		subPlayFileXmlObject.setFirstWavFilePath(dialog.getFirstWavFilePath());
		load();
	}

	public List getSublist() {
		return sublist;
	}

	public MarkControler getMarkControler() {
		return markControler;
	}

	/**
	 * Reads the subtitle files and sets the audio file of the project, then shows the first
	 * subtitle.
	 */
	private void load() {
		stopPlayer();
		sublist = readSubs(subPlayFileXmlObject.getFirstSubFilePath());
		secondSublist = readSubs(subPlayFileXmlObject.getSecondSubFilePath());
		markControler = new MarkControler(subPlayFileXmlObject);
		String wav = subPlayFileXmlObject.getFirstWavFilePath();
		// An empty path clears the audio file rather than pointing the player at a nonexistent
		// file.
		player.setAudioFile(wav.equals("") ? null : new File(wav));
		index = 0;
		show();
	}

	private List readSubs(String path) {
		// A project without a second subtitle file gives an empty list instead of an error.
		if (path == null || path.equals("")) {
			return new ArrayList();
		}
		try {
			return TimeBaseFileObjectReadUtils.read(new File(path)).getSubs();
		} catch (IOException e) {
			log.error(path, e);
			// The message tells the user the subtitle file could not be read, followed by its
			// path; an empty list takes its place.
			message(SWT.ICON_ERROR, "字幕ファイルを読めません。\n" + path);
			return new ArrayList();
		}
	}

	private void show() {
		// With no subtitles the labels are cleared and show returns before get(index) can fail on
		// the empty list.
		if (sublist.isEmpty()) {
			firstLabel.setText("");
			secondLabel.setText("");
			statusLabel.setText("0 / 0");
			return;
		}
		StandardSubObject sub = (StandardSubObject) sublist.get(index);
		firstLabel.setText(preference.isPlayFirstSub() ? sub.getText() : "");
		// The second file may be shorter, so its label is blank past its last subtitle.
		secondLabel.setText(preference.isPlaySecondSub() && index < secondSublist.size()
				? ((StandardSubObject) secondSublist.get(index)).getText() : "");
		// Example: the third of 20 subtitles, when marked, shows "3 / 20 *".
		statusLabel.setText((index + 1) + " / " + sublist.size() + (markControler.isMarked(sub) ? " *" : ""));
	}

	private void move(int newIndex) {
		// Targets outside the list are ignored, so do_prev at the first subtitle and do_last on an
		// empty list do nothing.
		if (newIndex >= 0 && newIndex < sublist.size()) {
			index = newIndex;
			show();
		}
	}

	/** The classes of the project and settings files; XMLDecoder would build any class a file names. */
	private static final List BEAN_CLASSES = Arrays.asList(new String[] {SubPlayFileXmlObject.class.getName(),
			SubPlayPreferenceXmlObject.class.getName(), Mark.class.getName()});
	/** The elements that XMLEncoder writes for them: beans, property values and the marks array. */
	private static final List BEAN_TAGS = Arrays.asList(new String[] {"java", "object", "void", "array", "string",
			"int", "long", "boolean", "null"});

	/**
	 * True when the file holds only beans of BEAN_CLASSES and their property values, with no
	 * method, field or other class for XMLDecoder to call.
	 */
	private static boolean isBeanXml(File file) throws Exception {
		// Parses the file with DOM before XMLDecoder sees it; DOCTYPE declarations are rejected,
		// and any parse error propagates to readXml.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		// "*" returns every element, the root included, so each one is checked.
		NodeList elements = factory.newDocumentBuilder().parse(file).getElementsByTagName("*");
		for (int i = 0; i < elements.getLength(); i++) {
			Element element = (Element) elements.item(i);
			if (!BEAN_TAGS.contains(element.getTagName())) return false;
			NamedNodeMap attributes = element.getAttributes();
			for (int j = 0; j < attributes.getLength(); j++) {
				String name = attributes.item(j).getNodeName();
				String value = attributes.item(j).getNodeValue();
				// Only version, index, length, property (except property="class") and class are
				// allowed, so any other attribute, method or field among them, rejects the file.
				// class must be java.beans.XMLDecoder on the root and one of BEAN_CLASSES
				// elsewhere.
				boolean known = name.equals("version") || name.equals("index") || name.equals("length")
						|| name.equals("property") && !value.equals("class")
						|| name.equals("class") && (element.getTagName().equals("java")
								? value.equals("java.beans.XMLDecoder") : BEAN_CLASSES.contains(value));
				if (!known) return false;
			}
		}
		return true;
	}

	private Object readXml(File file) {
		XMLDecoder decoder = null;
		try {
			// Files that fail the check are not decoded and read as null, the same as a read
			// error.
			if (!isBeanXml(file)) {
				return null;
			}
			decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(file)));
			// Only the first object in the file is returned; callers check its class with
			// instanceof.
			return decoder.readObject();
		} catch (Exception e) {
			log.error(file, e);
			return null;
		} finally {
			if (decoder != null) {
				decoder.close();
			}
		}
	}

	private boolean writeXml(File file, Object object) {
		try {
			// Only opening the file can throw IOException here, as FileNotFoundException, so false
			// means the file could not be created or opened.
			XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(file)));
			encoder.writeObject(object);
			encoder.close();
			return true;
		} catch (IOException e) {
			log.error(file, e);
			return false;
		}
	}

	private void message(int style, String text) {
		MessageBox box = new MessageBox(shell, style);
		box.setMessage(text);
		box.open();
	}

	private String openFileDialog(int style) {
		FileDialog dialog = new FileDialog(shell, style);
		dialog.setFilterExtensions(new String[] {"*.xml", "*.*"});
		return dialog.open();
	}

	// playing
	private void play(List subs, boolean repeat) {
		// Unlike SubView, any play request first stops the current run and then starts the new
		// one.
		stopPlayer();
		if (subs.isEmpty()) {
			return;
		}
		player.removeAll();
		for (int i = 0; i < subs.size(); i++) {
			player.addData((StandardSubObject) subs.get(i));
		}
		player.setExtendTime(preference.getMargintime());
		player.setWaitTime(preference.getWaittime());
		// A one-step pattern: each subtitle is either played or muted, depending on the play-sound
		// setting.
		player.setPlayPattern(new int[] {preference.isPlayFirstAudio() ? PlayPatternComposite.PLAY : PlayPatternComposite.MUTE});
		player.setRepeat(repeat);
		// player.play blocks until the run ends or stop is called, so it runs off the UI thread.
		playThread = new Thread(new Runnable() {
			public void run() {
				player.play();
			}
		}, "subplay");
		playThread.start();
	}

	private void stopPlayer() {
		player.stop();
		if (playThread != null) {
			try {
				// Blocks the UI thread until player.play has returned, so load can replace the
				// lists and the audio afterwards.
				playThread.join();
			} catch (InterruptedException e) {
				log.warn(e);
			}
			playThread = null;
		}
	}

	// MultiTimeAudioListener: the window follows the subtitle that is playing.
	public void play(final StandardSubObject obj, long start, long end) {
		// Called from the play thread; asyncExec moves the work to the UI thread and skips it once
		// the shell is disposed.
		shell.getDisplay().asyncExec(new Runnable() {
			public void run() {
				// A subtitle missing from the current sublist, for example after a reload, is
				// ignored.
				if (!shell.isDisposed() && sublist.indexOf(obj) != -1) {
					move(sublist.indexOf(obj));
				}
			}
		});
	}

	public void startPlaying() {
	}

	public void finishPlaying() {
	}

	// menu
	public void do_newz(SubMainMenu menu) {
		// The fresh project only reaches the lists once the dialog calls update, which then runs
		// load.
		subPlayFileXmlObject = new SubPlayFileXmlObject();
		projectFile = null;
		do_edit(menu);
	}

	public void do_edit(SubMainMenu menu) {
		Shell dialogShell = new Shell(shell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		new SubPlayFileXmlDialog(this, dialogShell);
		openDialog(dialogShell);
	}

	public void do_open(SubMainMenu menu) {
		String path = openFileDialog(SWT.OPEN);
		if (path != null) {
			open(new File(path));
		}
	}

	public void open(File file) {
		Object object = readXml(file);
		// Both an unreadable file and one holding another class are reported as a file that cannot
		// be opened, and the current project is kept.
		if (!(object instanceof SubPlayFileXmlObject)) {
			message(SWT.ICON_ERROR, "ファイルを開けません。\n" + file.getAbsolutePath());
			return;
		}
		subPlayFileXmlObject = (SubPlayFileXmlObject) object;
		// Remembered only after a successful read, so do_save writes back to the file that was
		// opened.
		projectFile = file;
		load();
	}

	public void do_save(SubMainMenu menu) {
		// A new project has no file yet, so saving asks for one.
		if (projectFile == null) {
			do_saveAs(menu);
		} else {
			save(projectFile);
		}
	}

	public void do_saveAs(SubMainMenu menu) {
		String path = openFileDialog(SWT.SAVE);
		if (path != null) {
			save(new File(path));
		}
	}

	public void save(File file) {
		if (writeXml(file, subPlayFileXmlObject)) {
			// projectFile changes only when the write succeeded; on failure an error box names the
			// path.
			projectFile = file;
		} else {
			message(SWT.ICON_ERROR, "ファイルを保存できません。\n" + file.getAbsolutePath());
		}
	}

	public void do_exit(SubMainMenu menu) {
		shell.close();
	}

	public void do_autoplay(SubMainMenu menu) {
		List subs = new ArrayList();
		if (preference.isReverse()) {
			// Reverse plays from the current subtitle back to the first. Example: index 2 gives
			// [s0, s1, s2] reversed to [s2, s1, s0]. Math.min keeps subList valid on an empty
			// list.
			subs.addAll(sublist.subList(0, Math.min(index + 1, sublist.size())));
			Collections.reverse(subs);
		} else {
			// Forward plays from the current subtitle to the last one.
			subs.addAll(sublist.subList(Math.min(index, sublist.size()), sublist.size()));
		}
		play(subs, preference.isRepeat());
	}

	public void do_play(SubMainMenu menu) {
		// An empty list is passed as is, so play returns at once instead of subList(0, 1)
		// throwing.
		play(sublist.isEmpty() ? sublist : sublist.subList(index, index + 1), preference.isRepeat());
	}

	public void do_stop(SubMainMenu menu) {
		stopPlayer();
	}

	public void do_prev(SubMainMenu menu) {
		move(index - 1);
	}

	public void do_next(SubMainMenu menu) {
		move(index + 1);
	}

	public void do_first(SubMainMenu menu) {
		move(0);
	}

	public void do_last(SubMainMenu menu) {
		move(sublist.size() - 1);
	}

	private boolean selected(SubMainMenu menu, String key) {
		// Reads the check state the menu already set, so preference follows the menu item.
		return menu.getMenuItem(key).getSelection();
	}

	public void do_checkPlaySound(SubMainMenu menu) {
		preference.setPlayFirstAudio(selected(menu, "checkPlaySound"));
	}

	public void do_checkPlayFirstSub(SubMainMenu menu) {
		preference.setPlayFirstSub(selected(menu, "checkPlayFirstSub"));
		// show reruns so the first label is hidden or shown at once.
		show();
	}

	public void do_checkPlaySecondSub(SubMainMenu menu) {
		preference.setPlaySecondSub(selected(menu, "checkPlaySecondSub"));
		show();
	}

	public void do_checkStartNew(SubMainMenu menu) {
		preference.setCreateNew(selected(menu, "checkStartNew"));
	}

	public void do_checkRepeat(SubMainMenu menu) {
		preference.setRepeat(selected(menu, "checkRepeat"));
	}

	public void do_checkReverse(SubMainMenu menu) {
		preference.setReverse(selected(menu, "checkReverse"));
	}

	// A radio item that loses its selection is notified too; only the selected one counts.
	private void waittime(SubMainMenu menu, String key) {
		// Example: "w15" stores 15000 ms.
		if (selected(menu, key)) preference.setWaittime(toMillisecond(key));
	}

	private void margintime(SubMainMenu menu, String key) {
		// Example: "m1" stores 100 ms.
		if (selected(menu, key)) preference.setMargintime(toMillisecond(key));
	}

	public void do_w0(SubMainMenu menu) { waittime(menu, "w0"); }
	public void do_w1(SubMainMenu menu) { waittime(menu, "w1"); }
	public void do_w3(SubMainMenu menu) { waittime(menu, "w3"); }
	public void do_w10(SubMainMenu menu) { waittime(menu, "w10"); }
	public void do_w15(SubMainMenu menu) { waittime(menu, "w15"); }
	public void do_w30(SubMainMenu menu) { waittime(menu, "w30"); }
	public void do_w45(SubMainMenu menu) { waittime(menu, "w45"); }
	public void do_w60(SubMainMenu menu) { waittime(menu, "w60"); }
	public void do_m0(SubMainMenu menu) { margintime(menu, "m0"); }
	public void do_m1(SubMainMenu menu) { margintime(menu, "m1"); }
	public void do_m1p5(SubMainMenu menu) { margintime(menu, "m1p5"); }
	public void do_m2(SubMainMenu menu) { margintime(menu, "m2"); }
	public void do_m2p5(SubMainMenu menu) { margintime(menu, "m2p5"); }
	public void do_m3(SubMainMenu menu) { margintime(menu, "m3"); }
	public void do_m4(SubMainMenu menu) { margintime(menu, "m4"); }
	public void do_m5(SubMainMenu menu) { margintime(menu, "m5"); }
	public void do_m10(SubMainMenu menu) { margintime(menu, "m10"); }

	public void do_export_audio(SubMainMenu menu) {
		Shell dialogShell = new Shell(shell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		new SubPlayExportAudioDialog(this, dialogShell);
		openDialog(dialogShell);
	}

	/** Opens a dialog as tall as its widgets need at its width, which the GTK fonts outgrow. */
	private void openDialog(Shell dialogShell) {
		dialogShell.setSize(dialogShell.computeSize(dialogShell.getSize().x, SWT.DEFAULT));
		dialogShell.open();
	}

	public void do_about(SubMainMenu menu) {
		// The About box shows the application name and the homepage address.
		message(SWT.OK | SWT.ICON_INFORMATION, APP_NAME + "\r\n\r\n" + HOMEPAGE_URL);
	}

	public void do_homepage(SubMainMenu menu) {
		// Opens the homepage with the program the system associates with web links.
		Program.launch(HOMEPAGE_URL);
	}
}
