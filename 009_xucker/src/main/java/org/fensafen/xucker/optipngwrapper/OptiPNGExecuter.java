/*
 * Runs the external optipng program on added PNG files and directories and records each file's
 * size before and after as ResultData. execute checks that the executable exists and clamps the
 * level. It then walks each added path, recursing into directories. When an output directory is
 * set, each file is first copied there under its path relative to the added path's parent and
 * optimised as the copy. Otherwise it is optimised in place, with an optional backup copy. The
 * program runs once per file, and its output streams are drained on two threads until it exits.
 */
package org.fensafen.xucker.optipngwrapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Vector;

import org.apache.commons.io.FileUtils;

public class OptiPNGExecuter{
	
	/**
	 * Counts optipng invocations, failed ones included.
	 */
	private int finish;
	/**
	 * Requested level as text; execute parses and clamps it into paramLevel.
	 */
	private String level = "5";
	private String paramLevel = "7";
	private File output ;
	/**
	 * Paths added with addFile, each a file or a directory to walk.
	 */
	private List fileList = new Vector();
	private String optipngPath = "optipng.exe";
	private String backupExtension = ".bk";
	private boolean doBackup;
	/**
	 * ResultData entries accumulate across execute calls; nothing shown here clears them.
	 */
	private List resultVector = new Vector();
	public ResultData[] getResultData(){

		return (ResultData[])resultVector.toArray(new ResultData[resultVector.size()]);
	}
	/**
	 * @return Returns the backupExtension.
	 */
	public String getBackupExtension() {
		return backupExtension;
	}
	/**
	 * @param backupExtension The backupExtension to set.
	 */
	public void setBackupExtension(String backupExtension) {
		this.backupExtension = backupExtension;
	}
	/**
	 * @return Returns the doBackup.
	 */
	public boolean isDoBackup() {
		return doBackup;
	}
	/**
	 * @param doBackup The doBackup to set.
	 */
	public void setDoBackup(boolean doBackup) {
		this.doBackup = doBackup;
	}
	/**
	 * @return Returns the optipngPath.
	 */
	public String getOptipngPath() {
		return optipngPath;
	}
	/**
	 * @param optipngPath The optipngPath to set.
	 */
	public void setOptipngPath(String optipngPath) {
		this.optipngPath = optipngPath;
	}
	
	public void addFile(String path){
		this.fileList.add(path);
	}
	public void execute() throws IOException
	{
		// The executable path is checked on disk relative to the working directory, so a bare
		// command name found only on the PATH is rejected.
		if(!new File(optipngPath).exists()){
			throw new IOException("file not exsits :" + optipngPath);
		}
		
		paramLevel = "7";
		try{
			
			// Levels outside 0..7 become 7; a non-numeric level prints a trace and keeps the 7 set
			// above.
			int level = Integer.parseInt(this.level);
			
			if(level <0 || level >7){
				level = 7;
			}
			paramLevel = "" + level;
			
			
		}catch(Exception e){
			e.printStackTrace();
		}
		String[] fileWork=(String[])fileList.toArray(new String[fileList.size()]);
		for(int j=0;j<fileWork.length;j++){
			preExecute(new File(fileWork[j]));
		}
	}
	/**
	 * With an output directory, each added path is resolved against its own parent, so a directory
	 * keeps its name under output: adding /img/icons with output /out maps /img/icons/a.png to
	 * /out/icons/a.png.
	 */
	private void preExecute(File file){
		
		if(output != null){
			String basePath = file.getAbsoluteFile().getParent();
			if(!basePath.endsWith(File.separator)){
				basePath += File.separator;
			}
			doExecute(basePath,output,file);

		}else{
			doExecute(null,null,file);
		}
		
		
	}
	/**
	 * Returns the part of the file's absolute path after basePath, throwing RuntimeException if
	 * the path does not start with basePath, basePath lacks a trailing separator, or the file is a
	 * directory.
	 */
	private String getRelativePath(File file,String basePath){
		if(!file.getAbsolutePath().startsWith(basePath)){
			throw new RuntimeException("not start basePath");
		}
		if(!basePath.endsWith(System.getProperty("file.separator"))){
			throw new RuntimeException("basepath not ends with file separator");
		}
		
		if(file.isDirectory()){
			throw new RuntimeException("file is must file");
		}
		
		
		return file.getAbsolutePath().substring(basePath.length());
		
	}
	private void doExecute(String basePath,File outputDir,File source){

		// Directories recurse into subdirectories and .png files of any letter case, while a file
		// added directly is processed whatever its extension; list() returns null for an
		// unreadable directory, which is then skipped.
		if(source.isDirectory()){
			
			String[] fileList = source.list();
			if(fileList == null){
				return;
			}
			
			for(int i=0;i<fileList.length;i++)
			{
				File work = new File(source,fileList[i]);
				
				if(work.isDirectory() ||work.getName().toLowerCase().endsWith(".png")){
					doExecute(basePath,outputDir,work);

				}
			}
			
			
			
		}else{

		
			// Measured on the source before any copy or optimisation, for the before and after
			// comparison.
			long fileLengthBefore = source.length();
			File outputFile = null;

			
			if(outputDir != null){
				outputFile = new File(outputDir,
						getRelativePath(source,basePath));
				
				// When the mapped output is the source itself, no copy is made and the file is
				// optimised in place.
				if(source.getAbsolutePath().equals(outputFile.getAbsolutePath())){
					
				}else{

					
					try {
						FileUtils.copyFile(source,outputFile);
					} catch (IOException e) {
						e.printStackTrace();
						// A failed copy returns without running optipng or recording a result.
						return;
					}
				}
				
			}else{
				outputFile = source;	
			}
			
			// Backups are made only for in-place processing, named as the file name plus
			// backupExtension, such as a.png.bk beside a.png.
			if(outputFile.getAbsolutePath().equals(source.getAbsolutePath()))
			{
				if(this.isDoBackup() ){
					try {
						FileUtils.copyFile(source,new File(outputFile.getParentFile(),outputFile.getName() + this.getBackupExtension()));
					} catch (IOException e) {
						e.printStackTrace();
						return;
					}
				}
			}
			
			callOptiPng(outputFile,paramLevel);

			long fileLengthAfter = outputFile.length();
			
			ResultData resultData = new ResultData();
			resultData.setFile(outputFile.getName());
			resultData.setDirectory(outputFile.getParent());
			resultData.setSize(fileLengthBefore,fileLengthAfter);
			resultVector.add(resultData);

		}
	}
	/**
	 * Runs optipng quietly at the given level on one file and waits for it to exit; any failure is
	 * printed, and the file still counts in finish.
	 */
	private void callOptiPng(File file,String level)
	{
		
		Runtime r = Runtime.getRuntime();

		if(!file.exists()){
			file.getParentFile().mkdirs();
		}
		
		
		String[] command = {optipngPath,"-q","-v","-o",level,file.getAbsolutePath()};

		
		try {
			Process p = r.exec(command);
			// stdin is closed at once, and stderr is read on a second thread while this thread
			// reads stdout, so neither pipe can fill and stall the process before waitFor.
			p.getOutputStream().close();
			final InputStream err = p.getErrorStream();
			Thread errReader = new Thread(){
				public void run(){
					readAll(err);
				}
			};
			errReader.start();
			readAll(p.getInputStream());
			
			p.waitFor();
			// join waits until the stderr reader has reached end of stream before the streams are
			// closed.
			errReader.join();
			p.getInputStream().close();
			err.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		
		finish++;

	}

	
	/**
	 * Reads bytes until end of stream, turning each byte into one char without charset decoding,
	 * and prints every char on its own line to standard out; it returns the collected text, or
	 * what was read before an IOException.
	 */
	public static String readAll(InputStream in){
		StringBuffer returnbuffer = new StringBuffer();
		
		try{
			int b = 0;
		
		    while((b=in.read())!=-1) {
		        System.out.println((char)b);
				returnbuffer.append((char)b);
		    }
		}catch(IOException e){
			e.printStackTrace();
			
		}
		
		return returnbuffer.toString();
	}
	/**
	 * @return Returns the level.
	 */
	public String getLevel() {
		return level;
	}
	/**
	 * @return Returns the output.
	 */
	public File getOutput() {
		return output;
	}
	/**
	 * @param level
	 *            The level to set.
	 */
	public void setLevel(String level) {
		this.level = level;
	}
	/**
	 * @param output
	 *            The output to set.
	 */
	public void setOutput(File output) {
		this.output = output;
	}

}
