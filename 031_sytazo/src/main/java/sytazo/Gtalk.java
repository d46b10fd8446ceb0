/*
 * Drives an external speech program, gtalk.exe, with one process per text. Each run starts the
 * program in gtalkBaseDir with the setting file, reads and drops its first reply line, writes CR
 * LF terminated set commands to its stdin, then watches its stdout for a reply that marks the end.
 * play speaks the texts; writeRaw saves each text to a temp file and joins them with mixFile;
 * writeWav wraps that joined data as a WAV file. The playing flag keeps to one run at a time per
 * instance, and process and canceled are shared with cancel, which may run on another thread to
 * stop a run.
 */
package sytazo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.fensafen.xucker.rcp.speech.gtalk.GtalkListener;

public class Gtalk {
	public final static String MALE1  =  "male01";
	   public final static String MALE2 = "male02";
	   public final static String FEMALE1 = "female01";

	   /**
	    * Speaker name sent as set Speaker; it defaults to the same value as MALE1.
	    */
	   private String speaker = "male01";
   private GtalkListener listener;
   /**
    * Set at the start of play and writeRaw and reset on each of their exit paths; while it is
    * true, a further play or writeRaw call logs and returns without doing anything.
    */
   private boolean playing;

	   public static final String DEFAULT_SETTING_NAME = "ssm.conf";

	   public static Log log = LogFactory.getLog(Gtalk.class);
   private String gtalkBaseDir;
   private String gtalkSettringPath;
   /**
    * The running engine process. It is volatile and is cleared under this object's lock, so cancel
    * on another thread and the run loops see each other's changes.
    */
   private volatile Process process;
   /**
    * Set by cancel. play checks it before each text and on exit, to stop the loop and to skip both
    * the rethrow of an IOException and the playEnd call.
    */
   private volatile boolean canceled;
   
   
	public String getGtalkBaseDir() {
		return gtalkBaseDir;
	}
	public void setGtalkBaseDir(String gtalkBaseDir) {
		this.gtalkBaseDir = gtalkBaseDir;
	}
	public String getGtalkSettringPath() {
		return gtalkSettringPath;
	}
	public void setGtalkSettringPath(String gtalkSettringPath) {
		this.gtalkSettringPath = gtalkSettringPath;
	}
	public GtalkListener getListener() {
		return listener;
	}
	public void setListener(GtalkListener listener) {
		this.listener = listener;
	}
	public boolean isPlaying() {
		return playing;
	}
	public void setPlaying(boolean playing) {
		this.playing = playing;
	}
	
	public Process getProcess() {
		return process;
	}
	public void setProcess(Process process) {
		this.process = process;
	}
	public String getSpeaker() {
		return speaker;
	}
	public void setSpeaker(String speaker) {
		this.speaker = speaker;
	}
	public void play(String str)throws IOException{
		play(new String[]{str});
	}

   /**
    * Each text runs in its own engine process, in order. playStart fires once per text, but
    * playEnd fires only once, after the loop. An empty array starts no process and goes straight
    * to playEnd.
    */
   public void play(String[] str)throws IOException{
	   if(playing){
		   log.debug("now playing");
		   return;
	   }
	   playing = true;
	   canceled = false;
	   for (int i=0;i<str.length && !canceled;i++){
		   // The directory checks sit inside the loop, after playing was set, so each one resets
		   // playing before throwing; with an empty array they are never reached.
		   if(gtalkBaseDir == null){
			   log.warn("gtalkBaseDir not found");
			   playing = false;
			   throw new IOException("gtalkBaseDir not found");
		   }
		   if(gtalkSettringPath == null){
			   log.warn("gtalkSettringPath not found");
			   playing = false;
			   throw new IOException("gtalkSettringPath not found");
		   }
		   if(listener != null){
		   	listener.playStart();
		   }else{
			   log.trace("listener is null");
		   }

		   Runtime runtime = Runtime.getRuntime();
		   String Settring = "";
		   // Each command ends with CR LF (0x0D 0x0A). For speaker male01 and text hello, the
		   // block is set Speaker=male01, set Text=hello, set Speak=NOW, each on its own line.
		   Settring += "set Speaker="+speaker+((char)0x0D)+((char)0x0A);
		   Settring += "set Text="+str[i]+((char)0x0D)+((char)0x0A);
		   Settring += "set Speak=NOW"+((char)0x0D)+((char)0x0A);
		   try {
			   // Runs gtalk.exe from gtalkBaseDir with -C and the setting file, an empty
			   // environment, and gtalkBaseDir as the working directory.
			   process =  runtime.exec(new String[] {new File(gtalkBaseDir,"gtalk.exe").getAbsolutePath(),
				      "-C",gtalkSettringPath }, new String[] {},
				      new File(gtalkBaseDir));
			   BufferedReader reader = null;
			   if(process != null){
				   // process is checked again under the lock because cancel may clear it between
				   // the outer check and its use.
				   synchronized(this){
					   if(process != null){
					   reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
					   @SuppressWarnings("unused")
					   String ver = reader.readLine();
					   }
				   }
			   }
			   
			   PrintWriter writer = null;
			   if(process != null){
				   synchronized(this){
					   if(process != null){
					writer = new PrintWriter(process.getOutputStream());
					writer.write(Settring);
					// Closing the writer flushes the whole command block and closes the process's
					// stdin.
					writer.close();
					   }
				   }
			   }
			   
			   if(reader != null){
			   String line;
			   // Reading ends at end of stream, when cancel clears process, or at the IDLE reply,
			   // which marks the text as spoken. The process is then destroyed and cleared, so the
			   // next text starts a fresh one.
			   while((line=reader.readLine()) != null && process != null){
				   log.trace(line);
				   if(line.equals("rep Speak.stat = IDLE")){
					   if(process != null){
						   synchronized(this){
							   if(process != null){
							   process.destroy();
							   }
						   }
					   }
					   process = null;
					   break;
				   }
			   }
			   }
			   
		} catch (IOException e) {
			e.printStackTrace();
			playing = false;
			// After a cancel, the failure comes from the stopped process, so it is not rethrown.
			if(canceled){
				return;
			}
			throw e;
		}
	   }
	   playing = false;
	   // A canceled run gets no playEnd; cancel itself calls listener.canceled.
	   if(canceled){
		   return;
	   }
	   if(listener != null){
	   	listener.playEnd();
	   }else{
		   log.trace("listener is null");
	   }
	}

   
   public void writeRaw(String str,File out)throws IOException{	
	   writeRaw(new String[]{str},out);
   }

   /**
    * Follows the same process pattern as play, but each text is saved to its own temp file.
    * Afterwards the files are concatenated into out by mixFile and deleted. There is no cancel
    * check here, and writeStart fires once per text with the final out file.
    */
   public void writeRaw(String[] str,File out)throws IOException{
	   if(playing){
		   log.debug("now playing");
		   return;
	   }
	   playing = true;
	   List outFileList = new ArrayList();
	   for (int i = 0 ; i<str.length;i++){
		   File tmpfile = File.createTempFile("tmp","raw");
		   outFileList.add(tmpfile);
		   if(listener != null){
		   	listener.writeStart(out);
		   }else{
			   log.trace("listener is null");
		   }
		   
		   Runtime runtime = Runtime.getRuntime();
		   String Settring = "";
		   Settring += "set Speaker="+speaker+((char)0x0D)+((char)0x0A);
		   Settring += "set Text="+str[i]+((char)0x0D)+((char)0x0A);
		   Settring += "set Save="+tmpfile.getAbsolutePath()+((char)0x0D)+((char)0x0A);

		   // switch to another speaker after saving; its reply tells that the save is done
		   String spk = "male01";
		   // Example: speaker female01 gives spk male01, so the loop waits for rep Speaker =
		   // male01; speaker male01 gives spk male02.
		   if(speaker.equals("male01")){
			   spk = "male02";
		   }
		   Settring += "set Speaker="+spk+((char)0x0D)+((char)0x0A);
		   String gSpeaker = "rep Speaker = "+spk;
		   
		   try {
			   process =  runtime.exec(new String[] {new File(gtalkBaseDir,"gtalk.exe").getAbsolutePath(),
				      "-C",gtalkSettringPath }, new String[] {},
				      new File(gtalkBaseDir));
			   
			   BufferedReader reader = null;
			   if(process != null){
				   synchronized(this){
					   if(process != null){
					   reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
					   @SuppressWarnings("unused")
					   String ver = reader.readLine();
					   }
				   }
			   }
			   if(process != null){
				   synchronized(this){
					   if(process != null){
					   PrintWriter writer = new PrintWriter(process.getOutputStream());
					   log.info(Settring);
					   writer.write(Settring);
					   writer.close();
					   }
				   }
			   }
			   if(reader != null){
			   String line;
			   while((line=reader.readLine()) != null){
				   log.info(line);
				   if(line.equals(gSpeaker)){
					   break;
				   }
			   }
			   }
			   // Destroyed once the speaker reply is seen or stdout ends, before the next text
			   // starts its own process.
			   if(process != null){
				   synchronized(this){
					   if(process != null){
					   process.destroy();
					   }
				   }
			   }
		} catch (IOException e) {
			e.printStackTrace();
			playing = false;
			// On failure, every temp file made so far, including the current one, is deleted
			// before the exception goes up, and out is not written.
			for (int j = 0 ; j<outFileList.size();j++){
				((File)outFileList.get(j)).delete();
			}
			throw e;
		}		
	   }

	   File[] inFiles  =(File[])outFileList.toArray(new File[outFileList.size()]);
	   mixFile(inFiles ,out);
	   for (int i = 0 ; i<inFiles.length;i++){
	   inFiles[i].delete();
	   }
	   playing = false;
	   if(listener != null){
	   	listener.writeEnd(out);
	   }else{
		   log.trace("listener is null");
	   }
   }
   
   /**
    * Joins the files byte for byte, in array order, into out, with no header handling and a
    * 10240-byte buffer; an empty array leaves out empty. IO errors are printed, not thrown.
    */
   public void mixFile(File[] in,File out){
	   BufferedInputStream bis = null;
	   BufferedOutputStream bos = null;
	   try {
		   byte[] buf = new byte[10240];

		   bos = new BufferedOutputStream(new FileOutputStream(out));
		   for (int i = 0 ; i < in.length;i++){
			    bis = new BufferedInputStream(new FileInputStream(in[i]));
				log.trace("mixfile-read:"+in[i].getAbsolutePath());
				int len;
			    while ((len = bis.read(buf)) >= 0) {
			    	bos.write(buf, 0, len);
			    }
				bis.close();
		   }
		   log.trace("mixfile-write:"+out.getAbsolutePath());
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// These closes cover the streams left open when an exception cuts the loop short.
			closeQuietly(bis);
			closeQuietly(bos);
		}
   }

   /**
    * Null-tolerant close used in finally blocks; a failing close is printed rather than thrown, so
    * it cannot replace the first error.
    */
   private static void closeQuietly(Closeable c){
	   if(c != null){
		   try {
			   c.close();
		   } catch (IOException e) {
			   e.printStackTrace();
		   }
	   }
   }
   
   public void writeWav(String str,File out)throws IOException{	
	   writeWav(new String[]{str},out);
   }

   /**
    * Builds the WAV through a temp raw file from writeRaw; the temp file is deleted in finally
    * whether or not the conversion succeeds.
    */
   public void writeWav(String[] str,File out)throws IOException{	
	   File tmpFile = File.createTempFile("gtalk",".raw");
	   AudioInputStream audioInputStream = null;
	   FileOutputStream fos = null;
	   try {
	   writeRaw(str,tmpFile);
       // The raw data is read as signed 16-bit little-endian mono PCM at 16000 Hz with two bytes
       // per frame, so the frame count is the byte length over 2: a 32000-byte file gives 16000
       // frames, one second. AudioSystem.write adds the WAVE header.
       AudioFormat format =
   	   new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
   			   		   16000,16,
   			   		   1,2,
   			   		   16000,
   			   		   false);
       log.trace("file-length:"+tmpFile.length());
       audioInputStream =
   	   new AudioInputStream(
   			   new FileInputStream(tmpFile),
   			   format,
   			   tmpFile.length()/2);
       
       
       fos = new FileOutputStream(out);
       long writeByte = AudioSystem.write(audioInputStream, AudioFileFormat.Type.WAVE, fos);
       log.trace("writebyte:"+writeByte);
       audioInputStream.close();	
       fos.flush();
       fos.close();
	   } finally {
       closeQuietly(audioInputStream);
       closeQuietly(fos);
       boolean b = tmpFile.delete();
       log.trace("tmp delete:"+b);
	   }
       playing = false;
   }
   
   /**
    * Stops a running play or write from another thread: it marks the run canceled, sends set Speak
    * = STOP to the engine, waits 50 ms, then destroys the process and tells the listener.
    */
   public void cancel()
   {
	   canceled = true;
	   Process p = process;
	   if(p != null){
		OutputStream os = p.getOutputStream();
		if(os != null){
		PrintWriter writer = new PrintWriter(os);
		writer.write("set Speak = STOP"+((char)0x0D)+((char)0x0A)); 
		writer.close();
		}else{
			log.info("output is null");
		}
	   }else{
		   log.info("process is null");
	   }
	   try {
		  Thread.sleep(50);
	   } catch (InterruptedException e) {
		  e.printStackTrace();
	   }
	   // process is read again after the pause, since the run may have finished and cleared it
	   // meanwhile; clearing it under the lock pairs with the double checks in play and writeRaw.
	   p = process;
	   if(p != null){
		   p.destroy();
		   synchronized(this){
			   process = null;
		   }
	   }else{
		   log.trace("process is null");
	   }
	   if(listener != null){
		   listener.canceled();
	   }else{
		   log.trace("listener is null");
	   }
   }
}
