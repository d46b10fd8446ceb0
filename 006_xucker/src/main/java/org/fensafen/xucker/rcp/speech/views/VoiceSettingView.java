/*
 * Lets the user pick a synthesis voice and adjust its duration stretch, pitch and pitch range with
 * sliders. Each slider change is applied straight to the voice held by VoiceControler. The current
 * values are kept per voice in the plugin preferences, under keys made of the voice name, a dot
 * and a setting name. Switching voices saves the old voice's values, changes the voice, then loads
 * the new voice's stored values or its defaults. dispose() saves the values of the voice selected
 * at that time. The optional welnovio voices are added to the list only when their plugin and data
 * can be found.
 */
package org.fensafen.xucker.rcp.speech.views;

import java.util.Properties;

import welnovio.WelnovioPlugin;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.ui.part.ViewPart;
import org.fensafen.xucker.rcp.speech.SpeechPlugin;
import org.fensafen.xucker.speech.VoiceControler;
import org.fensafen.xucker.speech.multi.USVoiceControlPlayer;

public class VoiceSettingView extends ViewPart {

	public static final String VIEW_ID=VoiceSettingView.class.getName();

	/**
	 * Suffixes for preference keys; for the default voice the pitch is stored as "kevin16.pitch".
	 */
	public static final String PITCH="pitch";
	public static final String PITCH_RANGE="pitch_range";
	public static final String DURATION="duration";
	
	public static Log log = LogFactory.getLog(VoiceSettingView.class);

	private Scale durationStretchScale;
	private Scale pitchShiftScale;
	private Scale rateScale;
	private Scale pitchScale;
	private Scale pitchRangeScale;

	private Label stretchLabel;
	private Label pitchShiftLabel;
	private Label pitchLabel;
	private Label pitchRangeLabel;
	
	private CCombo voiceList;
	private USVoiceControlPlayer usPlayer;
	
	private Label label1;

	private Label label2;

	private Label label3;

	private String voiceName = "kevin16";

	/**
	 * Last values read from the sliders or loaded from preferences; these are what saveSpeechValue
	 * writes, not the sliders directly.
	 */
	private float pitchValue;
	
	private float durationStretchValue;

	private float pitchRangeValue;
	
	public USVoiceControlPlayer getUsPlayer() {
		return usPlayer;
	}

	public void setUsPlayer(USVoiceControlPlayer player) {
		this.usPlayer = player;
	}
	
	
	/**
	 * The slider holds tenths: a selection of 10 gives 1.0, and its range of 1 to 40 gives 0.1 to
	 * 4.0. Pitch shift uses the same tenths scale.
	 */
	public float getDurationStrech()
	{
		return durationStretchScale.getSelection()/10.f;
	}
	
	public float getPitchShift()
	{
		return pitchShiftScale.getSelection()/10.f;
	}
	
	/**
	 * Rate, pitch and pitch range are whole slider units converted to float with no scaling.
	 */
	public float getRate()
	{
		return rateScale.getSelection();
	}
	
	public float getPitch()
	{
		return pitchScale.getSelection();
	}
	
	public float getPitchRange()
	{
		return pitchRangeScale.getSelection();
	}
	
	public void setDefaultValue() {

		float pitch=VoiceControler.getInstance().getDefaultPitch();
		float stretch=VoiceControler.getInstance().getDefaultDurationStretch();
		float pitchShift=VoiceControler.getInstance().getDefaultPitchShift();
		float pitchRange=VoiceControler.getInstance().getDefaultPitchRange();
		// the values that dispose() saves
		pitchValue=pitch;
		durationStretchValue=stretch;
		pitchRangeValue=pitchRange;

		updateValues(pitch, stretch, pitchShift,pitchRange);
		
		updateLabels(pitch, stretch, pitchShift,pitchRange);
		
		updateScale(pitch, stretch, pitchShift,pitchRange);
		
		usPlayer.setVoice(VoiceControler.getInstance().getVoice());
	}
	
	/**
	 * Eclipse preferences return 0 for a key that was never set, so a stored value of exactly zero
	 * is treated the same as a missing one and replaced by the engine default. The two methods
	 * below follow the same rule.
	 */
	public float loadPitchValue()
	{
		float ret = (SpeechPlugin.getDefault()).getPluginPreferences().getFloat(voiceName+"."+PITCH);
	    log.info("load:plugin-setting"+ret);
		if(ret == 0){
		   ret = VoiceControler.getInstance().getDefaultPitch();

	       log.info("load:default-setting"+ret);
		}

	    return ret;
	}
	
	public float loadPitchRangeValue()
	{
		float ret = (SpeechPlugin.getDefault()).getPluginPreferences().getFloat(voiceName+"."+PITCH_RANGE);
	    log.info("voiceName:"+ret);
		if(ret == 0){
		   ret = VoiceControler.getInstance().getDefaultPitchRange();
		}

	    return ret;
	}
	
	public float loadDurationStretchValue()
	{
		float ret = (SpeechPlugin.getDefault()).getPluginPreferences().getFloat(voiceName+"."+DURATION);
	    log.info("voiceName:"+ret);
		if(ret == 0){
		   ret = VoiceControler.getInstance().getDefaultDurationStretch();
		}

	    return ret;
	}
	
	/**
	 * Loads the stored values for the current voiceName and pushes them to the voice, the labels
	 * and the sliders. Pitch shift is always reset to 0 here rather than loaded.
	 */
	public void initSpeechValue() {

		pitchValue=loadPitchValue();
		durationStretchValue=loadDurationStretchValue();
		float pitchShift=0.f;
		pitchRangeValue=loadPitchRangeValue();
		
	    log.info("load:"+voiceName+",duration="+durationStretchValue+",pitchRange="+pitchRangeValue+",pitchValue="+pitchValue);

		updateValues(pitchValue, durationStretchValue, pitchShift,pitchRangeValue);
		
		updateLabels(pitchValue, durationStretchValue, pitchShift,pitchRangeValue);
		
		updateScale(pitchValue, durationStretchValue, pitchShift,pitchRangeValue);
		
	}
	
	/**
	 * Saves before super.dispose(). It uses the fields rather than reading the sliders, so the
	 * last values applied are what persist.
	 */
	public void dispose()
	{
		saveSpeechValue(voiceName);
		super.dispose();
		
	}
	
	
	public class VoiceChanger implements SelectionListener {
		
		/**
		 * Order matters. The sliders are read and saved under the old voiceName before voiceName
		 * is reassigned; if the steps were swapped, the old voice's settings would be written
		 * under the new voice's keys. Only then is the engine voice switched and the player
		 * pointed at it.
		 */
		public void widgetSelected(SelectionEvent e) {

			String item=voiceList.getItem(voiceList.getSelectionIndex());

			durationStretchValue=getDurationStrech();
			pitchValue = getPitch();
			pitchRangeValue = getPitchRange();
			
			saveSpeechValue(voiceName);
			
			voiceName = item;

			VoiceControler.getInstance().changeVoice(item);

			usPlayer.setVoice(VoiceControler.getInstance().getVoice());
			
			// Because the voice was replaced, the loaded values must be reapplied to the new voice
			// object, not only shown in the sliders.
			initSpeechValue();		
		}

		public void widgetDefaultSelected(SelectionEvent e) {
			
		}
	};
	
	private void saveSpeechValue(String voiceName) 
	{
		log.info("save:"+voiceName+",duration="+durationStretchValue+",pitchRange="+pitchRangeValue+",pitchValue="+pitchValue);
		
		(SpeechPlugin.getDefault()).getPluginPreferences().setValue(voiceName+"."+DURATION, durationStretchValue);		
		(SpeechPlugin.getDefault()).getPluginPreferences().setValue(voiceName+"."+PITCH_RANGE, pitchRangeValue);		
		(SpeechPlugin.getDefault()).getPluginPreferences().setValue(voiceName+"."+PITCH, pitchValue);
	}
	

	public void createPartControl(Composite master) {
		
		// Without the welnovio classes the lookup throws NoClassDefFoundError, which is an Error and
		// so escapes getOptionVoices' catch. In that case only kevin16 is offered.
		String[] optionVoices = new String[0];
		try{
			optionVoices = getOptionVoices();
		}
		catch(NoClassDefFoundError nc)
		{
			System.out.println("class not found:"+nc.getMessage());
		}
		
		// When at least one welnovio voice is found, VoiceControler is told those voices are
		// available before any of them can be selected.
		if(optionVoices.length > 0) {
			VoiceControler.getInstance().setAvaileWelnovio(true);
		}

		master.setLayout(new GridLayout(2,false));

		Composite form1 = new Composite(master, SWT.NONE);
		GridData gridData5 = new GridData();
		gridData5.horizontalSpan = 2;
		form1.setLayoutData(gridData5);
		FillLayout fillLayout1 = new FillLayout();
		form1.setLayout(fillLayout1);
		
		voiceList = new CCombo(form1,SWT.READ_ONLY);
		voiceList.add("kevin16");
		for(int i=0;i<optionVoices.length;i++) {			
			// The "welnovio_" prefixed name is what changeVoice receives and what prefixes that
			// voice's preference keys.
			voiceList.add("welnovio_"+optionVoices[i]);
		}
		voiceList.addSelectionListener(new VoiceChanger());
		
		// Selecting by code does not fire VoiceChanger, so the view starts on kevin16 without
		// saving or switching anything.
		voiceList.select(0);
		
		
		Label form00 = new Label(master, SWT.NONE);
		GridData gridData50 = new GridData();
		gridData50.horizontalSpan = 2;
		form00.setLayoutData(gridData50);
		
		ValueChangeMonitor monitor=new ValueChangeMonitor();
		
		Composite form2 = new Composite(master, SWT.NONE);
		label1 = new Label(form2, SWT.NONE);
		label1.setText(SpeechPlugin.getResourceString("stretch"));
		toGridLayout(label1, 40);
		
		form2.setLayout(new GridLayout(3,false));
		
		stretchLabel = new Label(form2, SWT.CENTER);
		toGridLayout(stretchLabel, 30);
		form2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		durationStretchScale = new Scale(form2,SWT.HORIZONTAL);
		// Slider ranges in raw units: stretch 1 to 40 tenths, pitch 1 to 600, pitch range 1 to
		// 200, pitch shift 1 to 60 tenths. The initial selections are overwritten by
		// initSpeechValue at the end of this method.
		durationStretchScale.setMinimum(1);
		durationStretchScale.setMaximum(40);
		durationStretchScale.setSelection(10);
		durationStretchScale.addSelectionListener(monitor);		
		durationStretchScale.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite form3 = new Composite(master, SWT.NONE);
		label2 = new Label(form3, SWT.NONE);
		label2.setText(SpeechPlugin.getResourceString("pitch"));
		toGridLayout(label2, 40);		
		form3.setLayout(new GridLayout(3,false));
		form3.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		pitchLabel = new Label(form3, SWT.CENTER);
		toGridLayout(pitchLabel, 30);
		pitchScale = new Scale(form3,SWT.HORIZONTAL);
		pitchScale.setMinimum(1);
		pitchScale.setMaximum(600);
		pitchScale.setSelection(180);
		pitchScale.addSelectionListener(monitor);
		pitchScale.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Composite form4 = new Composite(master, SWT.NONE);
		label3 = new Label(form4, SWT.NONE);
		label3.setText(SpeechPlugin.getResourceString("pitch_range"));
		toGridLayout(label3, 40);
		form4.setLayout(new GridLayout(3,false));
		form4.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		pitchRangeLabel = new Label(form4, SWT.CENTER);
		toGridLayout(pitchRangeLabel, 30);
		pitchRangeScale = new Scale(form4,SWT.HORIZONTAL);
		pitchRangeScale.setMinimum(1);
		pitchRangeScale.setMaximum(200);
		pitchRangeScale.setSelection(22);
		pitchRangeScale.addSelectionListener(monitor);
		pitchRangeScale.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Composite form6 = new Composite(master, SWT.NONE);
		Label label5 = new Label(form6, SWT.NONE);
		label5.setText(SpeechPlugin.getResourceString("pitch_shift"));
		toGridLayout(label5, 40);	
		form6.setLayout(new GridLayout(3,false));
		form6.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		pitchShiftLabel = new Label(form6, SWT.CENTER);
		toGridLayout(pitchShiftLabel, 30);
		pitchShiftScale = new Scale(form6,SWT.HORIZONTAL);
		pitchShiftScale.setMinimum(1);
		pitchShiftScale.setMaximum(60);
		pitchShiftScale.setSelection(10);
		pitchShiftScale.addSelectionListener(monitor);
		pitchShiftScale.setLayoutData(new GridData(GridData.FILL_BOTH));

		// The pitch shift row is built but hidden, and its value is never applied to the voice.
		form6.setVisible(false);
		
		
		// The player must exist before initSpeechValue, and it must be bound to the voice
		// VoiceControler currently holds.
		usPlayer=new USVoiceControlPlayer();
		usPlayer.setVoice(VoiceControler.getInstance().getVoice());
		
		initSpeechValue();
		
	}

	private String[] getOptionVoices() {
		String[] result = new String[0];
		
		try{
			result = (WelnovioPlugin.getDefault()).getMboraDataNames();

			if(result.length>0) {
				String bpath = (WelnovioPlugin.getDefault()).getMboraDirectory().getAbsolutePath();
				
				Properties props = System.getProperties();
				
				// Set only when welnovio data was found, pointing welnovio.base at that data
				// directory.
				props.setProperty("welnovio.base",bpath);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	private void toGridLayout(Label label, int width) {
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint=width;
		label.setLayoutData(data);
	}

	/**
	 * Reverses the getter scaling. Pitch and pitch range are truncated by the int cast, for
	 * example 180.7 becomes 180. Stretch is rounded after multiplying by 10, so 1.25 becomes 12.5,
	 * rounds to 13 and reads back as 1.3.
	 */
	public void updateScale(float pitch,float stretch,float p3,float pitchRange)
	{
		pitchScale.setSelection((int)pitch);
		pitchRangeScale.setSelection((int)pitchRange);
		pitchShiftScale.setSelection(Math.round(p3*10));
		durationStretchScale.setSelection(Math.round(stretch*10));
	}

	/**
	 * Only pitch, duration stretch and pitch range reach the voice. The third argument is accepted
	 * but not used.
	 */
	public void updateValues(float pitch,float stretch,float p3,float pitchRange)
	{
		VoiceControler.getInstance().getVoice().setPitch(pitch);

		VoiceControler.getInstance().getVoice().setDurationStretch(stretch);
		
		VoiceControler.getInstance().getVoice().setPitchRange(pitchRange);
	}
	/**
	 * Labels show the float values as they are, for example "1.3" for stretch or "180.0" for
	 * pitch.
	 */
	public void updateLabels(float pitch,float stretch,float p3,float pitchRange)
	{
		pitchLabel.setText(new StringBuffer().append(pitch).toString());
		stretchLabel.setText(new StringBuffer().append(stretch).toString());
		pitchShiftLabel.setText(new StringBuffer().append(p3).toString());
		pitchRangeLabel.setText(new StringBuffer().append(pitchRange).toString());
	}
	
	public class ValueChangeMonitor implements SelectionListener {
		
		/**
		 * Shared by all sliders. Any movement rereads every slider and reapplies all values to the
		 * voice at once. Nothing is saved here; the fields are persisted later on a voice switch
		 * or on dispose.
		 */
		public void widgetSelected(SelectionEvent evt) {

			pitchValue = getPitch();
			durationStretchValue=getDurationStrech();
			
			float pitchShift=0.f;
			pitchRangeValue=getPitchRange();

			updateValues(pitchValue, durationStretchValue, pitchShift,pitchRangeValue);
			
			updateLabels(pitchValue, durationStretchValue, pitchShift,pitchRangeValue);
	
		}

		public void widgetDefaultSelected(SelectionEvent e) {			
		}
	};


	public void setFocus() {
    	voiceList.setFocus();
	}

	public CCombo getVoiceList() {
		return voiceList;
	}

}
