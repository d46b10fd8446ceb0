/*
 * Records microphone audio into a WAV file for as long as the record button is held down, then
 * analyses the result with external Python scripts. The pitch script's output is parsed into ESPS
 * values and drawn on the pitch canvas; the spectrogram script runs as a separate process and is
 * given the window's position. After each recording, check boxes decide whether a pitch CSV and a
 * PNG screen capture are written next to the WAV, and whether the WAV is kept or deleted before
 * the next recording. The UI and a preference object are registered as controlled objects, and the
 * action_ methods copy each check-box change into both. Most steps share mutable state on the
 * controller: outputFile, espsList, process, the recording and reserveSave flags, and the files
 * queued for deletion.
 */
package org.fensafen.xucker.repeatrecorder;

import com.sun.imageio.plugins.png.PNGImageWriter;
import com.sun.imageio.plugins.png.PNGImageWriterSpi;

import java.awt.AWTException;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.imageio.stream.FileImageOutputStream;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFileFormat.Type;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioFormat.Encoding;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.fensafen.xucker.commons.audio.AudioStopper;
import org.fensafen.xucker.commons.audio.JavaSoundAudioPlayer;
import org.fensafen.xucker.commons.util.ApplicationUtil;
import org.fensafen.xucker.rcp.audiotools.spectrogram.ControledObject;
import org.fensafen.xucker.snack.ESPS;
import org.fensafen.xucker.snacksoundtoolkit.ESPSParser;
import org.fensafen.xucker.snacksoundtoolkit.PitchCanvas;
import org.fensafen.xucker.rcp.ui.CopyDropTargetAdapter;

/**
 * Controller for the whole window. It implements ShellListener so it can destroy the spectrogram
 * process and delete temporary files when the window closes, and save a deferred screen capture
 * when the window is deactivated.
 */
public class RepeatRecorder implements ShellListener {

    /**
     * デバッグ用出力メソッド
     *
     */
    public static void out(String strMessage) {
        // Used by the recorder threads for trace output, and only while sm_bDebug is set.
        System.out.println(strMessage);
    }

    Shell shell;

    /**
     * Static, so the nested recorder classes can check it. Because it starts as true, their
     * before/after write messages are always printed.
     */
    private static boolean sm_bDebug = true;

    /**
     * Holds the previous recording when "save wav" was off as it started. deleteTmpFile removes it
     * before the next recording or when the window closes.
     */
    File deleteFile;
    /**
     * True from setPlayMode until setNormalMode. do_playButton uses it to decide between starting
     * playback and stopping it.
     */
    private boolean doplay = false;
    private File currentFile;
    private RepeatRecorderUI ui;
    /**
     * The folder that contains the config file. Both Python scripts are looked up in its "java"
     * subfolder.
     */
    private File applicationBaseDir;
    private double version = 0.1;
    private String HOMEPAGE_URL = "http://www.recorder-app.example/product/repeatrecorder.html";
    private String APP_NAME = "RepeatRecorder";
    /**
     * The do_ methods read the save and show flags from this object rather than from the widgets.
     * The action_ broadcasts keep it in step with the check boxes.
     */
    RepeatRecorderPreference preference;
    private String confFileName = "repeat_recorder_conf.xml";
    /**
     * Holds the UI first and the preference second. Every action_*Check method writes a selection
     * into each entry in this list.
     */
    List controledObjectList = new Vector();
    public static Log log = LogFactory.getLog(RepeatRecorder.class);
    /**
     * The player most recently started. do_playButton sets its stopped flag to end playback early.
     */
    AudioPlayer player;
    Thread thread;
    
    

    /**
     * Builds the display and a closable, minimisable shell, and lets the controller fill the shell
     * in. It then runs the SWT event loop until the shell is disposed.
     */
    public static void main(String[] args) {

        AbstractRecorder recorder = null;
        Display display = new Display();
        Shell shell = new Shell(display, SWT.CLOSE | SWT.MIN);
        try {
            RepeatRecorder xx = new RepeatRecorder(shell);
            shell.open();
            while (!shell.isDisposed()) {
                if (!display.readAndDispatch())
                    display.sleep();
            }
            display.dispose();
        } catch (Exception te) {
            log.fatal(te.getMessage(),te);
        } finally {
            // Runs after normal exit and after a failure alike, so the shell is closed and the
            // display disposed in both cases.
            if (!shell.isDisposed())
                shell.close();
            display.dispose();
            // Ends the JVM even if a player or recorder thread is still running.
            System.exit(0);
        }
    }

    public RepeatRecorder(Shell parent) {
        RepeatRecorderMenu menu = new RepeatRecorderMenu(parent);
        menu.setExecuteObject(this);
        
       
        // The config file is only used to locate the application directory; its contents are not
        // read here.
        File conffile =ApplicationUtil.searchFileAroundClass(confFileName);

        // Without the config file there is no base directory for the scripts. The constructor
        // shows a message and closes the shell, then returns before the UI and preference are
        // created.
        if(null==conffile){
            MessageBox message = new MessageBox(parent, SWT.OK
                                                | SWT.ICON_INFORMATION);
            message.setText("エラー");
            message.setMessage("設定ファイル " +confFileName + "\r\nがありません。");
            message.open();
            parent.close();
            return;
        }
        this.applicationBaseDir = conffile.getParentFile();
      

        

        // Must be registered so that shellClosed and shellDeactivated run their cleanup and
        // deferred save.
        parent.addShellListener(this);
        parent.setText(APP_NAME);
        parent.setImage(new Image(Display.getCurrent(), getClass()
                                  .getClassLoader().getResourceAsStream("org/fensafen/xucker/repeatrecorder/resource/icon.png")));

        this.shell = parent;
        // Sets a starting size of 644 by 182. Once the widgets exist, this is replaced by the
        // computed size below.
        parent.setBounds(0, 0, 644, 182);
        parent.setLayout(new RowLayout());

        // Created after setLayout because the widgets take RowData layout data from the shell's
        // RowLayout.
        ui = new RepeatRecorderUI(this, parent);
        // as tall as the pitch canvas needs below the check boxes, however many rows they wrap into
        parent.setSize(parent.computeSize(parent.getClientArea().width, SWT.DEFAULT));
        // The UI is added before the preference, so broadcasts update the widgets first.
        controledObjectList.add(ui);
        
        preference = new RepeatRecorderPreference();
        controledObjectList.add(preference);
        

    
        
        // Starts with both display flags on in the widgets and the preference, so they agree. The
        // save flags start off in both: unchecked buttons and default-false fields.
        ui.setSelection("imgShow",true);
        ui.setSelection("pitchShow",true);
        preference.setSelection("imgShow",true);
        preference.setSelection("pitchShow",true);
        


    }
    
    
    /**
     * Takes the "imgShow" value from the object that changed and writes it to every controlled
     * object, the source included. For example, unticking "show img" sets preference.showImg to
     * false.
     */
    public void action_imgShowCheck(ControledObject controledObject){
        ControledObject[] cobj = (ControledObject[]) controledObjectList.toArray(new ControledObject[controledObjectList.size()]);
        for(int i = 0;i < cobj.length;i++){
            cobj[i].setSelection("imgShow",controledObject.getSelection("imgShow"));
        }
    }
    
    /**
     * Same broadcast for the "pitchShow" key. The preference maps that key to showPitch, which
     * do_showPitch and do_savePitch read.
     */
    public void action_pitchShowCheck(ControledObject controledObject){
        ControledObject[] cobj = (ControledObject[]) controledObjectList.toArray(new ControledObject[controledObjectList.size()]);
        for(int i = 0;i < cobj.length;i++){
            cobj[i].setSelection("pitchShow",controledObject.getSelection("pitchShow"));
        }
    }
    
    
    
    /**
     * Broadcasts "savePitch". do_savePitch reads the flag after each recording.
     */
    public void action_pitchSaveCheck(ControledObject controledObject){
        ControledObject[] cobj = (ControledObject[]) controledObjectList.toArray(new ControledObject[controledObjectList.size()]);
        for(int i = 0;i < cobj.length;i++){
            cobj[i].setSelection("savePitch",controledObject.getSelection("savePitch"));
        }
    } 
    
    /**
     * Broadcasts "saveImg". do_stop reads it to decide whether to defer an image save to
     * shellDeactivated.
     */
    public void action_imgSaveCheck(ControledObject controledObject){
        ControledObject[] cobj = (ControledObject[]) controledObjectList.toArray(new ControledObject[controledObjectList.size()]);
        for(int i = 0;i < cobj.length;i++){
            cobj[i].setSelection("saveImg",controledObject.getSelection("saveImg"));
        }
    }
    
    /**
     * Broadcasts "saveWav". do_recordButton reads it when a recording starts, to decide whether to
     * queue that file for deletion.
     */
    public void action_wavSaveCheck(ControledObject controledObject){
        ControledObject[] cobj = (ControledObject[]) controledObjectList.toArray(new ControledObject[controledObjectList.size()]);
        for(int i = 0;i < cobj.length;i++){
            cobj[i].setSelection("saveWav",controledObject.getSelection("saveWav"));
        }
    }

    public void action_exportPitch(ControledObject controledObject) {
        do_exportPitch();
    }

    private void do_exportPitch() {
        // With no pitch data there is nothing to export, so no dialog is shown. This includes when
        // "show pitch" is off, because do_showPitch clears the list then.
        if(espsList==null || espsList.size()<=0){
            return;
        }
        final FileDialog save = new FileDialog(shell,
                                               SWT.SAVE);
        save.setFilterExtensions(new String[] { "*.csv" });
        final String selected = save.open();

        if (selected != null) {
            // The path is used exactly as the dialog returns it; the .csv filter does not add an
            // extension.
            exportPitch( (ESPS[]) espsList.toArray(new ESPS[espsList.size()]),
                        new File(selected));
        }
    }

    /**
     * The chosen WAV is not used directly: do_open works on a temporary copy of it.
     */
    public void action_open(ControledObject controledObject) {
        FileDialog open = new FileDialog(shell, SWT.NONE);
        open.setFilterExtensions(new String[] {"*.wav"});
        final String opened = open.open();
        if (opened != null) {
            do_open(new File(opened));
        }
    }

    public void action_exit(ControledObject controledObject) {
        // Closing the shell triggers shellClosed, which destroys the spectrogram process and
        // deletes the temporary files.
        shell.close();
    }

    public void action_about(ControledObject controledObject) {
        execVersion();
    }

    public void action_homepage(ControledObject controledObject) {
        execHomepage();
    }

    public void action_exportImg(ControledObject controledObject) {
        do_exportImg();
    }

    public void action_exportWav(ControledObject controledObject) {
        do_exportWav();
    }

    /**
     * Writes the image as PNG with the JDK's internal PNG writer, created directly with its
     * service provider instead of being looked up through ImageIO. Errors are only printed. The
     * finally block disposes of the writer and closes the stream whether or not the write
     * succeeded.
     */
    private void exportImg(BufferedImage image, File file) {

        PNGImageWriter writer = new PNGImageWriter(new PNGImageWriterSpi());

        FileImageOutputStream output = null;
        try {
            output = new FileImageOutputStream(file);
            writer.setOutput(output);
            writer.write(image);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            writer.dispose();
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

    }

    /**
     * Captures a 640 by 480 screen area that starts 4 pixels in from the shell's left edge and 30
     * pixels below its bottom edge. For example, a shell at (100, 50) with height 182 gives a
     * capture rectangle at (104, 262). Returns null if a Robot cannot be created.
     */
    private BufferedImage captureImg() {
        BufferedImage captureImage = null;

        // ウィンドウ下端からの補正値
        final int fixTitleBar = 30;

        // ウィンドウの下に表示される画像の範囲
        Rectangle area = new Rectangle(shell.getBounds().x + 4, shell.getBounds().height + shell.getBounds().y + fixTitleBar, 640, 480);

        Robot capture;
        try {
            capture = new Robot();
            captureImage = capture.createScreenCapture(area);
        } catch (AWTException e1) {
            e1.printStackTrace();
        }
        return captureImage;
    }

    /**
     * The screen is captured before the save dialog opens, so the dialog cannot cover the captured
     * area.
     */
    public void do_exportImg() {
        BufferedImage captureImage = captureImg();

        // キャプチャした画像をファイルに書き出す
        FileDialog save = new FileDialog(shell, SWT.SAVE);
        save.setFilterExtensions(new String[] { "*.png" });
        String selected = save.open();

        if (selected != null) {
            exportImg(captureImage, new File(selected));
        }
        captureImage = null;
    }

    private void do_exportWav() {
        // outputFile is either the latest recording or the temporary copy made by do_open. Until
        // one exists, the button does nothing.
        if (outputFile != null) {
            final FileDialog save = new FileDialog(shell,
                                                   SWT.SAVE);
            save.setFilterExtensions(new String[] { "*.wav" });
            final String selected = save.open();
            if (selected != null) {
                try {
                    FileUtils.copyFile(outputFile, new File(selected));
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public String getTimeString() {
        // Fourteen digits running from year to second. Two recordings started within the same
        // second get the same file name.
        String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        return time;
    }

    private void do_playButton() {
        // Starts playback only when there is a file and nothing is playing. Pressing again while
        // playing only raises the stop flag; the UI returns to normal when the player thread posts
        // SetNormalMode.
        if (outputFile != null && !doplay) {
            setPlayMode();
            playAudio(outputFile);
        }else {
            if(doplay){
                if(player!=null) player.setStopped(true);
            }
        }
    }

    private void playAudio(File file) {
        // Playback runs on its own thread so the SWT thread keeps handling events. The player
        // field keeps the reference that is needed to stop it.
        player = new AudioPlayer(file);
        Thread thread = new Thread(player);
        thread.start();
    }

    private void setPlayMode() {
        doplay = true;
        ui.setPlayMode();
    }

    private void setNormalMode() {
        ui.setNormalMode();
        // Play stays disabled until a recording or opened file exists. doplay is cleared last.
        ui.getPlayButton().setEnabled( outputFile != null);
        doplay = false;
    }

    private void setRecordMode() {
        // Disables playback while recording, so the file being written is not played.
        ui.setRecordMode();
    }

    /**
     * Not null only between a successful start in do_recordButton and do_stop. mouseUp checks it
     * to decide whether there is anything to stop.
     */
    Recorder recorder = null;
    /**
     * The file that playback, pitch, spectrogram, export and the saved CSV/PNG names are all based
     * on.
     */
    private File outputFile;
    /**
     * The running spectrogram process. It is destroyed before a new recording, before opening a
     * file, and when the window closes.
     */
    private Process process;
    /**
     * Pitch values from the latest createPitch. They are exported to CSV and drawn on the canvas.
     */
    private List espsList;
    /**
     * Guards do_recordButton against starting a second recording while one is active or an image
     * save is still pending.
     */
    private boolean recording;
    /**
     * Set by do_stop when "save img" is on. shellDeactivated then does the capture and clears it.
     */
    private boolean reserveSave;
    /**
     * Temporary copy of the last opened file. It is deleted when another file is opened, when a
     * recording starts, and when the window closes.
     */
    private File tmpOpenFile;
    // Windows command lines quote paths; argument arrays elsewhere take them as they are.
    private final String quote = SystemUtils.IS_OS_WINDOWS ? "\"" : "";
    private final String separator = SystemUtils.FILE_SEPARATOR;

    public String findPythonPath() {
        // Elsewhere than on Windows it is Debian's python3, the one python3-tksnack serves.
        if (!SystemUtils.IS_OS_WINDOWS) {
            return "/usr/bin/python3";
        }
        // On Windows, the 2.4 interpreter is preferred if its executable exists. Otherwise the 2.3
        // path is returned without checking that it exists.
        File path = new File("C:\\Python24\\python.exe");
        if(path.exists()){
            return "C:\\Python24\\python.exe";
        }
        return "C:\\Python23\\python.exe";
    }

    public void createSpectogram(File file) {
        // The script path is quoted on Windows only, as the quote field decides.
        String spectogram = quote + applicationBaseDir.getAbsolutePath()
                            + separator + "java" + separator + "spectrogram.py" + quote;
        Runtime runtime = Runtime.getRuntime();
        try {
            // Passes the WAV path and the shell geometry as arguments: x, bottom edge, width and
            // height. The bottom edge is y + height added as integers before the string
            // conversion. For example, a shell at (100, 50) sized 644 by 182 gives "100", "232",
            // "644", "182". The process is stored but not waited for.
            this.process = runtime.exec(new String[] { findPythonPath(),
                                        spectogram, file.getAbsolutePath(),
                                        shell.getBounds().x + "",
                                        shell.getBounds().y +
                                        shell.getBounds().height +  "",
                                        shell.getBounds().width + "",
                                        shell.getBounds().height + "" });
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void do_recordButton() {
        log.info("start record");
        // widgetSelected also routes record-button selections here. While a recording or a
        // deferred image save is pending, such calls return immediately.
        if(recording){
            return;
        }
        // Stays true from here until do_stop, or, when image saving is on, until shellDeactivated
        // has saved the image, or until opening the capture line fails. Presses in between return
        // at the check above.
        recording = true;
        setRecordMode();
        log.info("changing ui icon");
        // Shows the recording icon while the button is held. do_stop and the failure path put the
        // stop icon back.
        ui.getRecordButton().setImage(ui.getRecIcon());
        log.info("changed");
        // Recordings go to the My Documents folder under the user's home on Windows, to the home
        // itself elsewhere. The trailing separator is needed because the name is appended directly.
        String basedir = SystemUtils.USER_HOME
                         + (SystemUtils.IS_OS_WINDOWS ? "\\My Documents\\" : separator);
        log.info("basedir=" + basedir);
        String dateformat = getTimeString();
        log.info("dateformat:" + dateformat);
        outputFile = new File(basedir + dateformat + ".wav");
        log.info("output:" + outputFile.getAbsolutePath());

        // 48 kHz, 16-bit, mono, signed, little-endian. That is 2 bytes per frame, or 96000 bytes
        // per second of recording.
        AudioFormat format = new AudioFormat(48000.0f, 16, 1, true, false);
        DataLine.Info info = new DataLine.Info(TargetDataLine.class, format);
        TargetDataLine targetDataline = null;
        try {
            targetDataline = (TargetDataLine)AudioSystem.getLine(info);

            targetDataline.open(format);
        } catch (LineUnavailableException lue) {
            lue.printStackTrace();
            recording = false;
            ui.getRecordButton().setImage(ui.getStopIcon());
            setNormalMode();
            return;
        }
        Type filetype = AudioFileFormat.Type.WAVE;

        // DirectRecorder streams straight from the line into outputFile on its own thread.
        recorder = new DirectRecorder(targetDataline, filetype, outputFile);

        //録音前に外部プロセスを止め、一時ファイルを消す
        if (process != null) {
            process.destroy();
        }
        // Must run before deleteFile is reassigned below. Otherwise the new, not yet written file
        // would be deleted and the previous unsaved recording would be left behind.
        deleteTmpFile();

        //wavを保存しない場合は次回削除するファイルとして設定します
        if (!preference.isSaveWav()) {
            this.deleteFile = outputFile;
        }

        // Starts capture on the line first and then the writer thread.
        recorder.start();

    }

    /**
     * 一時ファイルを削除します
     *
     */
    private void deleteTmpFile() {
        // Neither field is cleared afterwards, so a later call deletes the same paths again.
        // File.delete just returns false when nothing is there.
        if(deleteFile!=null){
            log.info("delete record file" + deleteFile.getAbsolutePath());
            deleteFile.delete();
        }
        if(tmpOpenFile!=null){
            tmpOpenFile.delete();
            log.info("delete tmp open file" + tmpOpenFile.getAbsolutePath());
        }
    }

    public void execHomepage() {
        // Finds the program associated with the html extension and opens the homepage with it. If
        // no such program is found, nothing happens.
        final Program p = Program.findProgram("html");
        if (p != null) {
            p.execute(HOMEPAGE_URL);
        }
    }

    public void execVersion() {
        // A modal dialog with the application name, version and licence text.
        MessageBox message = new MessageBox(shell, SWT.OK
                                            | SWT.ICON_INFORMATION);
        message.setMessage(APP_NAME + " v" + version
                           + "\r\n\r\n"
                           +"License CPL or Apache2.0\r\n (c)ヤマダ  2004\r\n"
                           + HOMEPAGE_URL);
        message.open();
    }

    /**
     * 引き数で指定されたファイルを読み込みます。 コピーして空読み用ファイルも生成します。
     *
     * @param file File
     */
    public void do_open(File file) {

        // Stops the previous spectrogram before the new file is analysed.
        if (process != null) {
            process.destroy();
        }

        //前のやつを消す
        if(tmpOpenFile!=null){
            tmpOpenFile.delete();
        }


        try {
            //空読み用にコピーを作っておきます。
            this.tmpOpenFile = File.createTempFile("tmp", "wav");
            log.info("create tmpfile " + tmpOpenFile.getAbsolutePath());
            FileUtils.copyFile(file, tmpOpenFile);
            log.info("copy file "+file.getAbsolutePath() + " to " + tmpOpenFile.getAbsolutePath());
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // From here on, playback, export and analysis all work on the copy, not on the file the
        // user chose.
        outputFile = this.tmpOpenFile;

        do_showPitch();

        do_showSpectogram();

        // Re-enables record and image export, and enables play now that outputFile is set.
        setNormalMode();
    }

    private void do_stop() {
        ui.getRecordButton().setImage(ui.getStopIcon());
        if (recorder != null) {
            // Stopping and closing the line lets the writer thread's stream reach its end.
            recorder.stopRecording();
            // Waits until the writer thread has finished the file, header included.
            if (recorder instanceof Thread) {
                try {
                    ((Thread) recorder).join();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Cleared so that a later mouseUp without a successful start does not call do_stop again.
        recorder = null;
        do_showPitch();
        do_showSpectogram();
        // Uses the espsList set by do_showPitch above. With pitch display off, the list is
        // cleared there and parsed in do_savePitch for the save only.
        do_savePitch();

        //画像の保存はウインドウが非アクティブになった時に行う
        if (preference.isSaveImg()) {
            // recording stays true, so record presses are ignored until shellDeactivated has
            // written the PNG.
            reserveSave = true;
        }else{
            recording=false;
        }

        setNormalMode();

    }

    /**
     * espslistをexportします.
     *
     * @param espses ESPS[]
     * @param file File
     */
    private void exportPitch(ESPS[] espses, File file) {
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(file));
            for (int i = 0; i < espses.length; i++) {
                // Writes one line per ESPS value, using its toString form and the platform line
                // separator.
                writer.write(espses[i].toString() + SystemUtils.LINE_SEPARATOR);
            }
            // The close in finally has no further effect after this one. It is there for when a
            // write throws partway through.
            writer.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private void do_savePitch() {
        if (preference.isSavePitch()) {
            if (!preference.isShowPitch()) {
                // Not parsed for the display: parsed here for the CSV, the canvas stays empty.
                createPitch(outputFile);
                ui.getPitchCanvas().setEspsList(null);
                ui.getPitchCanvas().redraw();
            }
            // The CSV goes next to outputFile with its extension replaced. For example, rec.wav
            // gives rec.csv in the same folder.
            String target = toChangeExtensionName(outputFile, ".csv");
            // An empty or missing result writes no file.
            if(espsList!=null && espsList.size()>0){
                exportPitch((ESPS[]) espsList.
                            toArray(new ESPS[espsList.size()]),
                            new File(target));
            }
        }
    }


    private void do_saveImg() {
        if (preference.isSaveImg()) {
            // Captures the area below the window and writes it next to outputFile as PNG, for
            // example rec.wav gives rec.png.
            String target = toChangeExtensionName(outputFile, ".png");
            exportImg(captureImg(),
                      new File(target));
        }
    }

    /**
     * Returns null unless the file exists as a regular file. Only the part after the last period
     * is replaced: "/d/a.b.wav" with ".png" gives "/d/a.b.png". A name with no period keeps its
     * full path and gets the extension added, so "/tmp/tmp123wav" gives "/tmp/tmp123wav.csv".
     */
    private String toChangeExtensionName(final File file,final String ext) {
        String result = null;
        if (file.isFile()) {
            String filename = file.getName();
            int lastPeriodIndex = filename.lastIndexOf(".");
            /* lastPeriodIndexが-1のときにfilenameをそのまま使う*/
            if (lastPeriodIndex != -1) {
                String trancate = filename.substring(0, lastPeriodIndex);
                result = file.getParent() + SystemUtils.FILE_SEPARATOR + trancate + ext;
            } else {
                result = file.getAbsolutePath() + ext;
            }
        }
        return result;
    }

    public void do_showPitch() {
        // When the display is off, the list is cleared along with the canvas. That keeps
        // do_exportPitch from exporting stale values from an earlier file.
        if (preference.isShowPitch()) {
            createPitch(outputFile);
        } else {
            this.espsList = null;
            ui.getPitchCanvas().setEspsList(null);
            ui.getPitchCanvas().redraw();
        }
    }

    public void do_showSpectogram() {
        // Only starts the external process; its window is handled by the script.
        if (preference.isShowImg()) {
            createSpectogram(outputFile);
        }
    }

    private void createPitch(File outputFile) {
        // Builds the path from applicationBaseDir's path string, quoted on Windows as for the
        // spectrogram.
        String spectogram = quote + applicationBaseDir + separator + "java" + separator + "pitch.py" +
                            quote;
        Runtime runtime = Runtime.getRuntime();
        try {
            // Runs the pitch script by typing its command line into a cmd.exe shell and then
            // closing the shell's input, so the shell ends after that one command. This process is
            // a local variable, not the field, so do_open, do_recordButton and shellClosed never
            // destroy it.
            // Elsewhere than on Windows the script runs directly under python3.
            Process process = runtime.exec(SystemUtils.IS_OS_WINDOWS ? new String[] { "cmd.exe" }
                    : new String[] { findPythonPath(), spectogram, outputFile.getAbsolutePath() });
            // On Windows this line is the command typed into cmd.exe. Elsewhere the same line is
            // written to the script's standard input before it is closed.
            PrintWriter writer = new PrintWriter(process.getOutputStream());
            System.out.println(spectogram + " " + "\""
                               + outputFile.getAbsolutePath() + "\"" +
                               "\r\n");
            writer.write(spectogram + " " + "\""
                         + outputFile.getAbsolutePath() + "\"" + "\r\n");
            writer.close();

            // Reads the script's standard output on the calling thread. The canvas is updated only
            // after parse returns.
            this.espsList = new ESPSParser().parse(process.getInputStream());
            ui.getPitchCanvas().setEspsList(this.espsList);
            ui.getPitchCanvas().redraw();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void shellActivated(ShellEvent e) {
    }

    public void shellClosed(ShellEvent e) {
        // Stops the spectrogram and removes the temporary copy and any unsaved recording before
        // the window is allowed to close.
        if (this.process != null) {
            this.process.destroy();
        }
        deleteTmpFile();
        e.doit=true;
    }

    public void shellDeactivated(ShellEvent e) {
        if (reserveSave) {
            // Waits 300 ms on the SWT thread before capturing the screen below the window.
            try {
                Thread.sleep(300);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            do_saveImg();
            // Both flags are cleared only after the PNG has been written, which re-enables
            // recording.
            reserveSave = false;
            recording = false;
        }
    }

    public void shellDeiconified(ShellEvent e) {
    }

    public void shellIconified(ShellEvent e) {
    }

    /**
     * Lets the controller start and stop any of the recorder classes in the same way.
     */
    public interface Recorder {
        public void start();

        public void stopRecording();
    }

    /**
     * A Thread that owns one capture line and one target file. start() starts the line before the
     * thread, so capture has begun by the time run writes. stopRecording stops, drains and closes
     * the line and clears m_bRecording, which ends the BufferingRecorder loop.
     */
    public static class AbstractRecorder extends Thread
            implements Recorder {
        protected TargetDataLine m_line;
        protected Type m_targetType;
        protected File m_file;
        protected boolean m_bRecording;

        public AbstractRecorder(TargetDataLine targetDataLine,
                                Type targetType, File file) {
            m_line = targetDataLine;
            m_targetType = targetType;
            m_file = file;
        }

        /**
         *    録音を開始させる。
         */
        public void start() {
            m_line.start();
            super.start();
        }

        /**
         *    録音を終了させる。
         */
        public void stopRecording() {
            m_line.stop();
            m_line.drain();
            m_line.close();
            m_bRecording = false;
        }
    }

    public static class DirectRecorder extends AbstractRecorder {
        private AudioInputStream m_audioInputStream;

        public DirectRecorder(TargetDataLine targetDataLine,
                              Type targetType, File file) {
            super(targetDataLine, targetType, file);
            // Wraps the line in a stream with the line's format and no known length.
            // AudioSystem.write in run keeps reading it until the line is closed.
            m_audioInputStream = new AudioInputStream(targetDataLine);
        }

        /**
         * 録音を行う。
         */
        public void run() {
            try {
                if (sm_bDebug) {
                    out("before AudioSystem.write");
                }
                // Blocks until the stream ends, then completes the file. do_stop joins this thread
                // so it can be sure the file is finished.
                AudioSystem.write(m_audioInputStream, m_targetType, m_file);
                if (sm_bDebug) {
                    out("after AudioSystem.write");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Collects the audio in memory while m_bRecording is true, then writes it all at once with the
     * fixed format declared below.
     */
    public static class BufferingRecorder extends AbstractRecorder {

        public BufferingRecorder(TargetDataLine line,
                                 javax.sound.sampled.AudioFileFormat.Type targetType,
                                 File file) {
            super(line, targetType, file);
        }

        public void run() {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            OutputStream outputStream = byteArrayOutputStream;

            int nBufferSize = 65536;

            // create a buffer of that size
            byte[] abBuffer = new byte[nBufferSize];

            int nFrameSize = m_line.getFormat().getFrameSize();
            // 65536 divided by the line's frame size; for 2-byte frames that gives 32768.
            int nBufferReads = abBuffer.length / nFrameSize;

            // Set to true here; only stopRecording sets it to false and ends the loop.
            m_bRecording = true;
            while (m_bRecording) {
                // read a buffer worth of bytes from the line
                if (sm_bDebug) {
                    out("BufferingRecorder.run(): trying to read: "
                        + nBufferReads);
                }
                int nFramesRead = m_line.read(abBuffer, 0, nBufferReads);
                if (sm_bDebug) {
                    out("BufferingRecorder.run(): read: " + nFramesRead);
                }
                int nBytesRead = nFramesRead * nFrameSize;

                // write the copied buffer to our output stream
                try {
                    outputStream.write(abBuffer, 0, nBytesRead);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                byteArrayOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            byte[] abAudioData = byteArrayOutputStream.toByteArray();
            ByteArrayInputStream bais = new ByteArrayInputStream(abAudioData);
            // Signed PCM at 24000 Hz, 16 bits, mono, with a declared frame size of 4 bytes and
            // little-endian order.
            AudioFormat audioFormat = new AudioFormat(
                    Encoding.PCM_SIGNED,
                    24000,
                    16,
                    1,
                    4,
                    24000,
                    false);
            // Length in frames is the byte count divided by the declared frame size. For example,
            // 96000 bytes give 24000 frames.
            AudioInputStream ais = new AudioInputStream(bais, audioFormat,
                    (long) abAudioData.length / audioFormat.getFrameSize());

            try {
                AudioSystem.write(ais,
                                  m_targetType,
                                  m_file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lets a worker thread reset the buttons through Display.asyncExec, because SWT widgets may
     * only be changed on the display thread.
     */
    public class SetNormalMode implements Runnable {
        public void run() {
            setNormalMode();
        }
    }

    /**
     * Plays one file on its own thread. The stop flag is volatile because the SWT thread sets it
     * while the playing thread reads it.
     */
    public class AudioPlayer implements Runnable,AudioStopper {
        private File outputFile;
        private volatile boolean stopped = false;

        AudioPlayer(File outputFile) {
            this.outputFile = outputFile;
        }

        public void run() {
            JavaSoundAudioPlayer player = new JavaSoundAudioPlayer();
            // Hands itself to the player as the stopper, so the player can read the stop flag.
            player.setStopper(this);
            player.play(outputFile);
            // Once play returns, the buttons are restored on the SWT thread.
            shell.getDisplay().asyncExec(new SetNormalMode());
        }

        public boolean isStopped() {
            return stopped;
        }

        public void setStopped(boolean stopped) {
            this.stopped = stopped;
        }

    }

    /**
     * Drop listener for the pitch canvas. It opens a dropped file through the controller.
     */
    public static class DropMonitor extends CopyDropTargetAdapter {
        RepeatRecorder controller;

        public DropMonitor(RepeatRecorder c) {
            this.controller = c;
        }

        public void drop(DropTargetEvent event) {
            // Only the first dropped path is used, and only if it ends in .wav in any letter case;
            // any other drop is ignored.
            String[] files = (String[]) event.data;
            if (files[0].toLowerCase().endsWith(".wav")) {
                controller.do_open(new File(files[0]));
            }
        }
    }

    /**
     * Builds the widgets in the shell and forwards their mouse and selection events to the
     * controller. Its setSelection and getSelection map the five keys onto the check boxes.
     */
    public static class RepeatRecorderUI implements ControledObject,
            MouseListener, SelectionListener {
        private Button recordButton;
        private Button exportPitchButton;
        private Button pitchSaveCheckButton;
        private Button pitchShowCheckButton;
        private Button imgShowCheckButton;
        private Image recIcon;
        private Image stopIcon;
        private Button wavSaveCheckButton;
        private Button imgSaveCheckButton;
        private Image doPlayIcon;
        private Image stopPlayIcon;
        private Button playButton;
        private Button exportImgButton;
        private Button exportWavButton;
        private PitchCanvas pitchCanvas;
        private Map widgetMap = new HashMap();
        private RepeatRecorder recorder;
        public Image getDoPlayIcon() {
            return doPlayIcon;
        }
        public void setDoPlayIcon(Image doPlayIcon) {
            this.doPlayIcon = doPlayIcon;
        }
        public Button getExportImgButton() {
            return exportImgButton;
        }
        public void setExportImgButton(Button exportImgButton) {
            this.exportImgButton = exportImgButton;
        }
        public Button getExportPitchButton() {
            return exportPitchButton;
        }
        public void setExportPitchButton(Button exportPitchButton) {
            this.exportPitchButton = exportPitchButton;
        }
        public Button getExportWavButton() {
            return exportWavButton;
        }
        public void setExportWavButton(Button exportWavButton) {
            this.exportWavButton = exportWavButton;
        }
        public Button getImgSaveCheckButton() {
            return imgSaveCheckButton;
        }
        public void setImgSaveCheckButton(Button imgSaveCheckButton) {
            this.imgSaveCheckButton = imgSaveCheckButton;
        }
        public Button getImgShowCheckButton() {
            return imgShowCheckButton;
        }
        public void setImgShowCheckButton(Button imgShowCheckButton) {
            this.imgShowCheckButton = imgShowCheckButton;
        }
        public PitchCanvas getPitchCanvas() {
            return pitchCanvas;
        }
        public void setPitchCanvas(PitchCanvas pitchCanvas) {
            this.pitchCanvas = pitchCanvas;
        }
        public Button getPitchSaveCheckButton() {
            return pitchSaveCheckButton;
        }
        public void setPitchSaveCheckButton(Button pitchSaveCheckButton) {
            this.pitchSaveCheckButton = pitchSaveCheckButton;
        }
        public Button getPitchShowCheckButton() {
            return pitchShowCheckButton;
        }
        public void setPitchShowCheckButton(Button pitchShowCheckButton) {
            this.pitchShowCheckButton = pitchShowCheckButton;
        }
        public Button getPlayButton() {
            return playButton;
        }
        public void setPlayButton(Button playButton) {
            this.playButton = playButton;
        }
        public Image getRecIcon() {
            return recIcon;
        }
        public void setRecIcon(Image recIcon) {
            this.recIcon = recIcon;
        }
        public Button getRecordButton() {
            return recordButton;
        }
        public void setRecordButton(Button recordButton) {
            this.recordButton = recordButton;
        }
        public Image getStopIcon() {
            return stopIcon;
        }
        public void setStopIcon(Image actIcon) {
            this.stopIcon = actIcon;
        }
        public Image getStopPlayIcon() {
            return stopPlayIcon;
        }
        public void setStopPlayIcon(Image stopPlayIcon) {
            this.stopPlayIcon = stopPlayIcon;
        }
        public Button getWavSaveCheckButton() {
            return wavSaveCheckButton;
        }
        public void setWavSaveCheckButton(Button wavSaveCheckButton) {
            this.wavSaveCheckButton = wavSaveCheckButton;
        }
        public RepeatRecorderUI(RepeatRecorder r, Shell parent) {
            this.recorder = r;
            recordButton = new Button(parent, SWT.NONE);
            // Recording is tied to holding the mouse button: mouseDown starts it and mouseUp stops
            // it.
            recordButton.setToolTipText("押してる間だけ録音します");
            recIcon =
                    new Image(Display.getCurrent(),
                              getClass().getClassLoader().
                              getResourceAsStream("org/fensafen/xucker/repeatrecorder/resource/rec.png"));
            recordButton.setImage(recIcon);
            stopIcon =
                    new Image(Display.getCurrent(),
                              getClass().getClassLoader().
                              getResourceAsStream("org/fensafen/xucker/repeatrecorder/resource/rec_stop.png"));
            // Replaces the recording icon set just above, so the button shows the stop icon until
            // a recording starts.
            recordButton.setImage(stopIcon);
            recordButton.addMouseListener(this);
            RowData data = new RowData();
            recordButton.setLayoutData(data);
            playButton = new Button(parent, SWT.NONE);
            doPlayIcon =
                    new Image(Display.getCurrent(),
                              getClass().getClassLoader().
                              getResourceAsStream("org/fensafen/xucker/repeatrecorder/resource/doplay.png"));
            stopPlayIcon =
                    new Image(Display.getCurrent(),
                              getClass().getClassLoader().
                              getResourceAsStream("org/fensafen/xucker/repeatrecorder/resource/stopplay.png"));
            playButton.setImage(stopPlayIcon);
            // Stays disabled until setNormalMode finds a file to play.
            playButton.setEnabled(false);
            playButton.addSelectionListener(this);
            Canvas group = new Canvas(parent, SWT.NONE);

            //チェックボックスをまとめるキャンバス
            RowData rd = new RowData();
            // The five check boxes share a 220-pixel-wide inner row and wrap within it.
            rd.width = 220;
            group.setLayoutData(rd);
            group.setLayout(new RowLayout());

            pitchSaveCheckButton = new Button(group, SWT.CHECK);
            pitchSaveCheckButton.setText("save pitch");

            pitchSaveCheckButton.addSelectionListener(this);
            imgSaveCheckButton = new Button(group, SWT.CHECK);

            imgSaveCheckButton.setText("save img");
            imgSaveCheckButton.addSelectionListener(this);
            wavSaveCheckButton = new Button(group, SWT.CHECK);
            wavSaveCheckButton.setText("save wav");
            wavSaveCheckButton.addSelectionListener(this);

            pitchShowCheckButton = new Button(group, SWT.CHECK);
            pitchShowCheckButton.setForeground(new Color(null, 64, 64, 64));
            pitchShowCheckButton.setText("show pitch");
            pitchShowCheckButton.addSelectionListener(this);
            imgShowCheckButton = new Button(group, SWT.CHECK);
            imgShowCheckButton.setForeground(new Color(null, 64, 64, 64));
            imgShowCheckButton.setText("show img");
            imgShowCheckButton.addSelectionListener(this);

            //スペースとるためにかましをつくる。Widthしか使わないので別
            Label le = new Label(parent, SWT.NONE);
            rd = new RowData();
            rd.width = 70;
            le.setLayoutData(rd);

            exportPitchButton = new Button(parent, SWT.NONE);
            exportPitchButton.setImage(new Image(null,getClass().getClassLoader().
                                                    getResourceAsStream("org/fensafen/xucker/repeatrecorder/resource/exppitch.png")));
            exportPitchButton.addSelectionListener(this);

            exportWavButton = new Button(parent, SWT.NONE);
            exportWavButton.setImage(new Image(null,  getClass().getClassLoader().
                                                    getResourceAsStream("org/fensafen/xucker/repeatrecorder/resource/expwav.png")));
            exportWavButton.addSelectionListener(this);

            exportImgButton = new Button(parent, SWT.NONE);
            exportImgButton.setImage(new Image(null,  getClass().getClassLoader().
                                                    getResourceAsStream("org/fensafen/xucker/repeatrecorder/resource/expimg.png")));
            exportImgButton.addSelectionListener(this);

            pitchCanvas = new PitchCanvas(parent);

            rd = new RowData();
            rd.height = 80;
            // 80 pixels high, and 6 pixels narrower than the shell's client area as measured at
            // this point.
            rd.width = parent.getClientArea().width - 6;
            pitchCanvas.setLayoutData(rd);

            final Transfer[] filterTransfers = new Transfer[] {
                    FileTransfer.getInstance()};
            // Accepts copy drops of files on the canvas and hands them to DropMonitor.
            DropTarget target = new DropTarget(pitchCanvas,
                                               DND.DROP_COPY);
            target.setTransfer(filterTransfers);
            target.addDropListener(new DropMonitor(recorder));

        }
        
        public void setSelection(final String key, final boolean bool){
            // Unknown keys are ignored here, whereas the preference throws for them.
            if(key.equals("saveWav"))this.wavSaveCheckButton.setSelection(bool);
            else if(key.equals("saveImg"))this.imgSaveCheckButton.setSelection(bool);
            else if(key.equals("savePitch"))this.pitchSaveCheckButton.setSelection(bool);
            else if(key.equals("pitchShow"))this.pitchShowCheckButton.setSelection(bool);
            else if(key.equals("imgShow"))this.imgShowCheckButton.setSelection(bool);
        }
        
        
        public void mouseDoubleClick(MouseEvent e) {

        }

        public void mouseDown(MouseEvent e) {
            // Starts recording as soon as the button is pressed.
            recorder.do_recordButton();
        }

        public void mouseUp(MouseEvent e) {
            // Stops only if a recorder was actually started; for example, this is not the case
            // after the line failed to open.
            if (recorder.recorder != null) {
                recorder.do_stop();
            }
        }

        public void widgetSelected(SelectionEvent e) {
            // Chooses the action by comparing the event source with each stored widget by
            // identity. The UI passes itself as the source object for the action_ calls.
            Object target = e.getSource();
            if (target == null) {
                System.out.println("target==null");
            } else if (target == this.getRecordButton()) {
                recorder.do_recordButton();
            } else if (target == this.getPlayButton()) {
                recorder.do_playButton();
            }else if (target == exportImgButton) {
                recorder.action_exportImg(this);
            }else if (target == exportPitchButton) {
                recorder.action_exportPitch(this);
            }else if (target == exportWavButton) {
                recorder.action_exportWav(this);
            }else if (target == wavSaveCheckButton) {
                recorder.action_wavSaveCheck(this);
            }else if (target == imgSaveCheckButton) {
                recorder.action_imgSaveCheck(this);
            }else if (target == pitchSaveCheckButton) {
                recorder.action_pitchSaveCheck(this);
            }else if (target == pitchShowCheckButton) {
                recorder.action_pitchShowCheck(this);
            }else if (target == imgShowCheckButton) {
                recorder.action_imgShowCheck(this);
            }
        }

        public void widgetDefaultSelected(SelectionEvent e) {

        }

        public void setPlayMode() {
            // The record button stays disabled for as long as playback runs.
            setPlayImage();
            recordButton.setEnabled(false);
        }

        public void setPlayImage() {
            playButton.setImage(doPlayIcon);
        }

        public void setNormalMode() {
            // Restores the idle play icon and re-enables record and image export. Whether play is
            // enabled is decided by the caller.
            playButton.setImage(stopPlayIcon);
            playButton.redraw();
            recordButton.setEnabled(true);
            this.exportImgButton.setEnabled(true);
        }

        public void setRecordMode() {
            playButton.setEnabled(false);
        }

        /**
         * Wraps setPlayImage in a Runnable, so it can be posted to the display thread.
         */
        public class ImageChanger implements Runnable {
            public void run() {
                setPlayImage();
            }
        }

        /**
         * Reads the check box for the key; any other key returns false.
         */
        public boolean getSelection(String target) {
            if (target.equals("saveWav")) {
                return wavSaveCheckButton.getSelection();
            } else if(target.equals("saveImg")) {
                return imgSaveCheckButton.getSelection();
            } else if (target.equals("savePitch")) {
                return pitchSaveCheckButton.getSelection();
            } else if (target.equals("pitchShow")) {
                return pitchShowCheckButton.getSelection();
            } else if (target.equals("imgShow")) {
                return imgShowCheckButton.getSelection();
            }
            return false;
        }
    }

    /**
     * Plain flags that the controller checks. The broadcast keys "pitchShow" and "imgShow" map to
     * showPitch and showImg.
     */
    public static class RepeatRecorderPreference implements ControledObject{
        private boolean saveWav;
        private boolean saveImg;
        private boolean savePitch;
        private boolean showImg;
        private boolean showPitch;
        
        

        public boolean isSaveImg() {
            return saveImg;
        }

        
        public void setSaveImg(boolean saveImg) {
            this.saveImg = saveImg;
        }

        public boolean isSavePitch() {
            return savePitch;
        }

        public void setSavePitch(boolean savePitch) {
            this.savePitch = savePitch;
        }

        public boolean isSaveWav() {
            return saveWav;
        }

        public void setSaveWav(boolean saveWav) {
            this.saveWav = saveWav;
        }


        public boolean isShowImg() {
            return showImg;
        }

        public void setShowImg(boolean showImg) {
            this.showImg = showImg;
        }

        public boolean isShowPitch() {
            return showPitch;
        }

        public void setShowPitch(boolean showPitch) {
            this.showPitch = showPitch;
        }

        public void setSelection(String target, boolean select) {
            if(target.equals("saveWav"))this.saveWav = select;
            else if(target.equals("saveImg"))this.saveImg = select;
            else if(target.equals("savePitch"))this.savePitch = select;
            else if(target.equals("pitchShow"))this.showPitch = select;
            else if(target.equals("imgShow"))this.showImg = select;
            else throw new RuntimeException("not support select:" + target);
            
        }

        /**
         * Returns false for every key. In the action_ broadcasts the values come from the source
         * object, and the UI is the source passed from widgetSelected.
         */
        public boolean getSelection(String target) {
            return false;
        }

    
        
    }
}
