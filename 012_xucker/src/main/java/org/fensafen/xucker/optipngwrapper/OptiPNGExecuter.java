/*
 * Runs the external optipng program over queued PNG files and folders and records each file's size
 * before and after. Callers set options through the setters, queue paths with addFile, then call
 * execute, which checks the executable and the level and hands each path to doExecute. Folders
 * recurse into subfolders and .png entries. Each file is either optimized in place, optionally
 * after a backup copy, or first copied under the output folder, keeping its path relative to the
 * queued item's parent. Results gather in resultVector across calls, and the listener hears a
 * start for every visited item and an end for each processed file.
 */
package org.fensafen.xucker.optipngwrapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.fensafen.xucker.rcp.optipngwrapper.OptimizeListener;

public class OptiPNGExecuter {
    
    /**
     * Incremented after every optipng run, whether or not the run succeeded.
     */
    private int finish;
    
    /**
     * Level passed to optipng's -o option; execute rewrites it in place after range checking.
     */
    private String level = "5" ;
    
    /**
     * When null, files are optimized where they are; otherwise copies are written beneath this
     * folder.
     */
    private File output;
    
    /**
     * Strings added by addFile; execute processes them in insertion order.
     */
    private List fileList = new Vector();
    
    private String optipngPath = "optipng.exe";
    
    /**
     * 
     * <li>in=out: put bk extension with same name
     */
    private String backupExtension = ".bk";
    private boolean doBackup;
    /**
     * Nothing here clears this list, so a second execute appends to the first run's results.
     */
    private List resultVector = new Vector();
    /**
     * When true, each optimized file gets back the modification time it had before the run.
     */
    private boolean timeKeep;
    
    private OptimizeListener optimizeListener;
    
    public ResultData[] getResultData() {
        return (ResultData[]) resultVector.toArray(new ResultData[resultVector.size()]);
    }
    
    public String getBackupExtension() {
        return this.backupExtension;
    }

    public void setBackupExtension(String backupExtension) {
        this.backupExtension = backupExtension;
    }

    public boolean isDoBackup() {
        return this.doBackup;
    }

    public void setDoBackup(boolean doBackup) {
        this.doBackup = doBackup;
    }
    
    public String getOptipngPath() {
        return optipngPath;
    }
    
    public void setOptipngPath(String optipngPath) {
        this.optipngPath = optipngPath;
    }
    
    public void addFile(String path) {
        fileList.add(path);
    }
    
    /**
     * Throws if optipngPath doesn't name an existing file; a relative path is resolved against the
     * working directory. A numeric level outside 0 to 7 becomes 7, so "9" and "-1" both yield "7".
     * A non-numeric level only prints a stack trace and is passed to optipng unchanged.
     */
    public void execute() throws IOException {
        File f = new File(optipngPath);
        if (!f.exists()){
            throw new IOException("file not exsits :"+optipngPath);
        }
        try {
            int v = Integer.parseInt(level);
            if (v < 0 || v > 7) {
                v = 7;
            }
            level = new StringBuffer().append(v).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The queue is copied to an array first, so iteration runs over a fixed snapshot.
        String[] paths = (String[])fileList.toArray(new String[fileList.size()]);
        for (int i = 0; i < paths.length; i++) {
            preExecute(new File(paths[i]));
        }
    }

    private void preExecute(File file) {
        if (output != null){
            // The queued item's parent is the base that relative output paths are cut from, so a
            // queued folder /a/img maps /a/img/x.png to output/img/x.png.
            String rootFolder = file.getParent();
            // relative paths are resolved against a folder ending with a separator
            if (rootFolder != null && !rootFolder.endsWith(File.separator)) {
                rootFolder = rootFolder + File.separator;
            }
            doExecute(rootFolder, output,  file);
        } else {
            doExecute(null, null,  file);
        }
    }

    /**
     * Strips basePath from the file's absolute path, so /a/img/x.png with base /a/ gives
     * img/x.png. Throws when the file lies outside the base, the base lacks a trailing separator,
     * or the file is a directory.
     */
    private String getRelativePath(File file, String basePath) {
        if (!file.getAbsolutePath().startsWith(basePath)){
            throw new RuntimeException("not start basePath");
        }
        if (!basePath.endsWith(System.getProperty("file.separator"))){
            throw new RuntimeException("basepath not ends with file separator");
        }
        if (file.isDirectory()){
            throw new RuntimeException("file is must file");
        }
        return file.getAbsolutePath().substring(basePath.length());
    }

    private void doExecute(String rootFolder, File output, File file) {
        // The start event fires for folders as well as files, while the end event below fires only
        // for files.
        if (optimizeListener != null) optimizeListener.optimizeStart(file, output);
        if (file.isDirectory()) {
            // recurse
            String[] list = file.list();
            // list returns null when the folder can't be read, which ends this branch without
            // further events.
            if (list == null) return;
            for (int i = 0; i < list.length; i++) {
                File tmp = new File(file, list[i]);
                // Only subfolders and names ending in .png, in any letter case, are visited; other
                // files are skipped with no event.
                if (tmp.isDirectory() || tmp.getName().toLowerCase().endsWith(".png")) {
                    doExecute(rootFolder, output, tmp);
                }
            }
        } else {
            // Time and size are read from the source before any copy or rewrite, so they describe
            // the unoptimized file.
            long predate = file.lastModified();
            long pre = file.length();
            File file2 = null;
            if (output != null){
                file2 = new File(output, getRelativePath(file,rootFolder));
                // check same file.
                if (!file.getAbsolutePath().equals(file2.getAbsolutePath())) {
                    try {
                        // copyFile creates missing parent folders of the target. A failed copy
                        // abandons this file with no result and no end event.
                        FileUtils.copyFile(file, file2);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            } else {
                file2 = file;
            }
            // A backup is made only when the target is the source itself, and its name appends the
            // extension, so x.png becomes x.png.bk.
            if (file2.getAbsolutePath().equals(file.getAbsolutePath())){
                // create backup
                if (isDoBackup()) {
                    try {
                        FileUtils.copyFile(file, new File(file2.getParentFile(), file2.getName() + getBackupExtension()));
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
            
            callOptiPng(file2, level);
            // optipng rewrites the file, so the saved time can only be restored after the call.
            if (timeKeep) file2.setLastModified(predate);
            
            long end = file2.length();
            ResultData result = new ResultData();
            result.setFile(file2.getName());
            result.setDirectory(file2.getParent());
            // pre comes from the source and end from the target, so with an output folder the pair
            // compares the original against the optimized copy.
            result.setSize(pre, end);
            resultVector.add(result);
            if (optimizeListener != null) {
                optimizeListener.optimizeEnd(file, output, pre, end);
            }
        }
    }
    
    /**
     * Runs optipng quietly at the given level on the target file and waits for it to exit.
     * Standard error is drained on a second thread while this thread drains standard output, so
     * neither pipe can fill and stall the child. Stdin is closed at once because nothing is sent.
     * Any failure is printed and swallowed.
     */
    private void callOptiPng(File outputFile, String level) {
        Runtime runtime = Runtime.getRuntime();
        if (!outputFile.exists()) outputFile.getParentFile().mkdirs();
        String[] args = new String[] { optipngPath, 
                "-q", "-v", "-o", level, outputFile.getAbsolutePath() };
        try {
            Process process = runtime.exec(args);
            process.getOutputStream().close();
            final InputStream err = process.getErrorStream();
            Thread errReader = new Thread() {
                public void run() {
                    readAll(err);
                }
            };
            errReader.start();
            readAll(process.getInputStream());
            process.waitFor();
            // Joining after waitFor ensures the error stream has been read to its end before both
            // streams are closed.
            errReader.join();
            process.getInputStream().close();
            err.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish++;
    }
    
    /**
     * Reads byte by byte until end of stream, echoing each character on its own output line and
     * returning the collected text. Each byte becomes one char with no charset decoding, and the
     * callers here ignore the returned text.
     */
    public static String readAll(InputStream reader) {
        StringBuffer text = new StringBuffer();

        try {
            int c;
            while ((c = reader.read()) != -1) {
                System.out.println((char)c);
                text.append((char) c);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return text.toString();
    }

    public String getLevel() {
        return this.level;
    }

    public File getOutput() {
        return this.output;
    }

    public void setLevel(String string) {
        this.level = string;
    }

    public void setOutput(File file) {
        this.output = file;
    }

    public OptimizeListener getOptimizeListener() {
        return optimizeListener;
    }

    public void setOptimizeListener(OptimizeListener optimizeListener) {
        this.optimizeListener = optimizeListener;
    }

    public boolean isTimeKeep() {
        return this.timeKeep;
    }

    public void setTimeKeep(boolean timeKeep) {
        this.timeKeep = timeKeep;
    }
}
