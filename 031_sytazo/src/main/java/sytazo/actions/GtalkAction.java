/*
 * Handles the play, stop and write actions of the text view, chosen by action id. Each run finds
 * the text view and the speaker settings view on the active page, picks the Gtalk to use, and
 * points it at the plugin's gtalk directory and its default setting file. Play speaks the view's
 * text on a new thread, and stop cancels that same Gtalk. Write asks for a target file, renders
 * the text as raw audio into a temp file and wraps it as a WAV file.
 */
package sytazo.actions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.fensafen.xucker.rcp.speech.gtalk.Gtalk;

import sytazo.GtalkPlugin;
import sytazo.views.GtalkSpeakerSettingView;
import sytazo.views.GtalkView;

public class GtalkAction implements IViewActionDelegate {

	private IViewPart view;
	private static final String ACTION_PLAY = "sytazo.actions.play";
	private static final String ACTION_STOP = "sytazo.actions.stop";
	private static final String ACTION_WRITE = "sytazo.actions.write";
	private IWorkbenchWindow window;
	private Gtalk gtalk;
	/**
	 * Static, so every GtalkAction instance falls back to the same Gtalk when the settings view is
	 * not open; it is created on first use.
	 */
	private static Gtalk sharedGtalk;
	
	public void run(IAction action) {
		GtalkView gtalkView = (GtalkView)PlatformUI.getWorkbench()
			.getActiveWorkbenchWindow()
			.getActivePage().findView(GtalkView.ID_VIEW);
		GtalkSpeakerSettingView gtalkSpeakerSettingView = (GtalkSpeakerSettingView)PlatformUI.getWorkbench()
		.getActiveWorkbenchWindow()
		.getActivePage().findView(GtalkSpeakerSettingView.ID_VIEW);
		// Uses the settings view's Gtalk, so speaker choice and the running process are shared and
		// stop cancels that same instance. Without the view one shared Gtalk is used, so stop
		// cancels the one that plays.
		if(gtalkSpeakerSettingView != null){
			gtalk = gtalkSpeakerSettingView.getGtalk();
		}else{
			if(sharedGtalk == null){
				sharedGtalk = new Gtalk();
			}
			gtalk = sharedGtalk;
		}
		
				
		System.out.println(gtalk);
		
		// Both paths are set again on every run from the plugin's gtalk directory, with the
		// setting file being DEFAULT_SETTING_NAME inside it.
		gtalk.setGtalkBaseDir(GtalkPlugin.getDefault().getGtalkDirectory().getAbsolutePath());
		gtalk.setGtalkSettringPath(
										GtalkPlugin.getDefault().getGtalkDirectory().getAbsolutePath()+
										File.separator+Gtalk.DEFAULT_SETTING_NAME
							);
		System.out.println( gtalk.getGtalkBaseDir()+","+
							gtalk.getGtalkSettringPath());
		
		if(action.getId().equals(ACTION_PLAY)){
			// Play runs on a GtalkPlayer thread, so the UI thread stays free to deliver a stop
			// action while the text is spoken.
			GtalkPlayer gtalkPlayer = new GtalkPlayer(this,fixText(gtalkView.getInputArea().getText()));
			gtalkPlayer.start();		
		}else if(action.getId().equals(ACTION_STOP)){
			gtalk.cancel();		
		}else if(action.getId().equals(ACTION_WRITE)){
			// While the Gtalk plays, writeRaw would return at once and leave an empty file.
			if(gtalk.isPlaying()){
				return;
			}
			try {
				FileDialog dialog = new FileDialog(view.getViewSite().getShell(),SWT.SAVE);
				String[] exts = new String[1];
				exts[0] = "*.wav";
				dialog.setFilterExtensions(exts);
 				String[] fNames = new String[1];
 				fNames[0] = "WAVE Audio File (*.wav)";
 				dialog.setFilterNames(fNames);
 				// open returns null when the dialog is dismissed, and then nothing is written.
 				String outFileName = dialog.open();
 				if(outFileName == null){
 					return;
 				}
 				File outfile = new File(outFileName);
 				
				File tmpFile = File.createTempFile("gtalk",".raw");
			       // The raw data is taken as signed 16-bit little-endian mono PCM at 16000 Hz, so
			       // the frame length passed below is the byte count over 2.
			       AudioFormat format =
			   	   new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
		   			   		   16000,16,
		   			   		   1,2,
		   			   		   16000,
		   			   		   false);
			       AudioInputStream audioInputStream = null;
			       FileOutputStream fos = null;
			       try {
			    	   gtalk.writeRaw(fixText(gtalkView.getInputArea().getText()),tmpFile);
			    	   Gtalk.log.trace("file-length:"+tmpFile.length());
			    	   audioInputStream =
			   	   new AudioInputStream(
			   			   new FileInputStream(tmpFile),
			   			   format,
			   			   tmpFile.length()/2);
			    	   fos = new FileOutputStream(outfile);
			    	   long writeByte = AudioSystem.write(audioInputStream, AudioFileFormat.Type.WAVE, fos);
			    	   Gtalk.log.trace("writebyte:"+writeByte);
			    	   fos.flush();
			       } finally {
			    	   // The nested finally blocks make the temp file deletion run even if closing
			    	   // either stream throws.
			    	   try {
			    		   if(audioInputStream != null) audioInputStream.close();
			    	   } finally {
			    		   try {
			    			   if(fos != null) fos.close();
			    		   } finally {
			    			   boolean b = tmpFile.delete();
			    			   Gtalk.log.trace("tmp delete:"+b);
			    		   }
			    	   }
			       }
				
			} catch (IOException e) {
				// Failures of the dialog, the conversion or the file writing are printed, and the
				// action ends.
				e.printStackTrace();
			}
		}		

	}
	public void selectionChanged(IAction action, ISelection selection) {
	}
	public void dispose() {
	}
	public void init(IViewPart view) {
		this.view = view;
	}
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}
	/**
	 * Removes every LF and CR, joining lines with no separator; a on one line and b on the next
	 * become ab.
	 */
	private String fixText(String orgText){
		String text = orgText;
		text = text.replaceAll("\n", "");
		text = text.replaceAll("\r", "");
		return text;
	}
	/**
	 * Calls play on the owner's gtalk field as it stands when the thread runs; an IOException is
	 * logged as a warning.
	 */
	public static class GtalkPlayer extends Thread{
		private String gtalkText;
		private GtalkAction owner;
		public GtalkPlayer(GtalkAction _owner,String gtalkText){
			this.owner = _owner;
			this.gtalkText = gtalkText;
		}
		public void run(){
			try {
				owner.gtalk.play(gtalkText);
			} catch (IOException e) {
				Gtalk.log.warn(e);
			}
		}
	}
}
