/*
 * Holds the voice settings for the Japanese speech player. Radio buttons choose the
 * GtalkWelnovioJPPlayer's voice, check boxes toggle ipadic and read-US, and three sliders set
 * duration stretch, pitch and pitch range. Slider values are stored in the plugin preferences
 * under keys such as "male01.pitch", and are saved when the voice changes or the view is disposed,
 * then loaded again for the chosen voice. The last constructed instance is held statically so
 * other code can fetch the PITCH and RATE tags built from the current values. The player must be
 * set through setGtalkWelnovioJPPlayer before a voice, ipadic or read-US control is used, as those
 * listeners call it without a null check.
 */
package org.fensafen.xucker.rcp.speech.views;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.ui.part.ViewPart;
import org.fensafen.xucker.rcp.jpspeech.JPSpeechPlugin;
import org.fensafen.xucker.rcp.speech.SpeechPlugin;
import org.fensafen.xucker.speech.multi.GtalkWelnovioJPPlayer;
import org.fensafen.xucker.speech.multi.LineSplitter;
import org.fensafen.xucker.speech.multi.USJPSplitter;

public class JapaneseVoiceSettingView extends ViewPart {

	/**
	 * Assigned by each constructor call, so it refers to the most recently created instance.
	 */
	public static JapaneseVoiceSettingView defaultView;
	public static JapaneseVoiceSettingView getDefaultView() {
		return defaultView;
	}

	/**
	 * Key suffix joined to a voice name with a dot, giving preference keys such as
	 * "female01.pitch".
	 */
	public static final String PITCH = "pitch";

	public static final String PITCH_RANGE = "pitch_range";

	public static final String DURATION = "duration";

	public static final String VIEW_ID = JapaneseVoiceSettingView.class
			.getName();

	public static Log log = LogFactory.getLog(JapaneseVoiceSettingView.class);

	/**
	 * Player whose voice, ipadic flag and read-US flag the listeners change.
	 */
	private GtalkWelnovioJPPlayer gtalkWelnovioJPPlayer;

	private Button ipadic;

	private Button readUs;

	private Scale durationStretchScale;

	private Scale pitchShiftScale;

	private Scale rateScale;

	private Scale pitchScale;

	private Scale pitchRangeScale;

	private Label stretchLabel;

	private Label pitchLabel;

	private Label pitchRangeLabel;

	/**
	 * Voice whose preferences initSpeechValue and setDefaultValue read and dispose writes; it is
	 * refreshed from the player only in those two methods.
	 */
	private String voiceName = "male01";

	/**
	 * The last values passed to updateLabels, in user units (slider position divided by ten); the
	 * Gtalk tags and dispose read them.
	 */
	private float pitchValue;
	
	private float pitchRangeValue;
	
	private float durationStretchValue;

	private Label label1;

	private Label label2;

	private Label label3;
	
	/**
	 * Shared by all voice radio buttons; SWT also sends a selection event to the radio button
	 * being deselected, so the handler only acts for the button that became selected.
	 */
	public class VoiceChanger implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {

		}

		/**
		 * Before switching, the current slider values are saved under the outgoing voice; values
		 * for welnovio_jp3 are never saved. Choosing welnovio_jp3 disables every Gtalk control, while
		 * any other voice re-enables them and reloads that voice's stored values.
		 */
		public void widgetSelected(SelectionEvent e) {
			log.trace(e.widget);
			if  (e.widget instanceof Button && ((Button) e.widget).getSelection()) {
				// This local holds the outgoing voice taken from the player and hides the
				// voiceName field.
				String voiceName = gtalkWelnovioJPPlayer.getVoice();
				if(!voiceName.equals("welnovio_jp3")){
					updateValues(voiceName, getPitch(), getDurationStrech(), getPitchRange());
				}
				
				// The button text is passed as the voice name, so the labels male01, male02,
				// female01 and welnovio_jp3 double as voice identifiers.
				gtalkWelnovioJPPlayer.setVoice(((Button) e.widget).getText());
				if(((Button) e.widget).getText().equals("welnovio_jp3")){
					ipadic.setEnabled(false);
					readUs.setEnabled(false);
					label1.setEnabled(false);
					label2.setEnabled(false);
					label3.setEnabled(false);
					pitchLabel.setEnabled(false);
					pitchRangeLabel.setEnabled(false);
					stretchLabel.setEnabled(false);
					pitchScale.setEnabled(false);
					pitchRangeScale.setEnabled(false);
					durationStretchScale.setEnabled(false);
				}
				else{
					pitchLabel.setEnabled(true);
					pitchRangeLabel.setEnabled(true);
					stretchLabel.setEnabled(true);
					label1.setEnabled(true);
					label2.setEnabled(true);
					label3.setEnabled(true);
					pitchScale.setEnabled(true);
					pitchRangeScale.setEnabled(true);
					durationStretchScale.setEnabled(true);
					ipadic.setEnabled(true);
					readUs.setEnabled(true);
					// Reads the new voice back from the player and loads its stored values into
					// labels and sliders.
					initSpeechValue();
				}

			}
		}
	}

	public class DicChanger implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {

		}

		public void widgetSelected(SelectionEvent e) {
			if  (e.widget instanceof Button) {
				// The check box state is passed straight to the player on every click.
				gtalkWelnovioJPPlayer.setUseIpadic(((Button) e.widget).getSelection());
			}
		}
	}

	public class ReadChanger implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {

		}

		public void widgetSelected(SelectionEvent e) {
			if  (e.widget instanceof Button) {
				// Sets read-US on the inner Gtalk player; only in language mode 2 is the speech
				// splitter also swapped, other modes keep the current splitter.
				gtalkWelnovioJPPlayer.getGtalkPlayer().setReadUS(((Button) e.widget).getSelection());
				if(SpeechPlugin.getDefault().getLanguageMode() == 2){
					// isReadUs reads the same check box that was just clicked, so it matches the
					// value passed above: USJPSplitter when checked, a LineSplitter for "jp"
					// otherwise.
					if(JapaneseVoiceSettingView.this.isReadUs()){
						SpeechPlugin.getDefault().getSpeech().setSpliter(new USJPSplitter());
					}
					else{
						SpeechPlugin.getDefault().getSpeech().setSpliter(new LineSplitter("jp"));
					}
				}
			}
		}
	}

	@Override
	public void dispose() {
		// Saves the values last shown under voiceName, the voice last loaded by initSpeechValue or
		// setDefaultValue, unless that voice is welnovio_jp3.
		if(!voiceName.equals("welnovio_jp3")){
			updateValues(voiceName, pitchValue, durationStretchValue, pitchRangeValue);
		}
		super.dispose();
	}

	/**
	 * Values equal to 1 add no tag. With pitch 1.5, range 1 and stretch 2.0 the result is <PITCH
	 * LEVEL="1.5"><RATE SPEED="2.0">; with only range 0.8 it is <PITCH RANGE="0.8">; with all
	 * three at 1 it is empty.
	 */
	public String getGtalkHeaderTag() {
		String ret = "";
		String pitchAttribute = null;
		if (this.pitchValue != 1) {
			pitchAttribute = "<PITCH LEVEL=\"" + this.pitchValue + "\"";
		}
		if (this.pitchRangeValue != 1) {
			if (pitchAttribute == null) {
				pitchAttribute = "<PITCH RANGE=\"" + this.pitchRangeValue + "\"";
			} else {
				pitchAttribute = pitchAttribute + " RANGE=\"" + this.pitchRangeValue + "\"";
			}
		}
		if (pitchAttribute != null) {
			ret = pitchAttribute + ">";
		}
		if (this.durationStretchValue != 1) {
			ret = ret + "<RATE SPEED=\"" + durationStretchValue + "\">";
		}
		return ret;
	}

	/**
	 * Closes tags in reverse order of getGtalkHeaderTag: </RATE> first, then a single </PITCH>
	 * because level and range share one PITCH element. Pitch 1.5 with stretch 2.0 gives
	 * </RATE></PITCH>.
	 */
	public String getGtalkFooterTag() {
		String ret = "";
		String sub = null;
		if (this.durationStretchValue != 1) {
			ret = "</RATE>";
		}
		if (this.pitchValue != 1) {
			sub = "</PITCH>";
		}
		if (this.pitchRangeValue != 1) {
			sub = "</PITCH>";
		}
		if (sub != null) {
			ret = ret + sub;
		}
		return ret;
	}

	public JapaneseVoiceSettingView() {
		super();
		defaultView = this;
	}
	public void createPartControl(Composite mast) {
		VoiceChanger vc = new VoiceChanger();
		// Four equal-width columns; each slider row below is a nested composite spanning two of
		// them.
		GridLayout layout = new GridLayout(4, true);
		mast.setLayout(layout);

		Button btnMale1 = new Button(mast, SWT.RADIO);
		btnMale1.setText("male01");
		btnMale1.addSelectionListener(vc);

		Button btnMale2 = new Button(mast, SWT.RADIO);
		btnMale2.setText("male02");
		btnMale2.addSelectionListener(vc);

		Button btnFemale = new Button(mast, SWT.RADIO);
		btnFemale.setText("female01");
		btnFemale.addSelectionListener(vc);
		// getDefault throws an Error when the jpspeech plugin cannot be loaded, and the welnovio_jp3
		// choice is then left out.
		try{
			JPSpeechPlugin.getDefault();
			Button btnJP3 = new Button(mast, SWT.RADIO);
			btnJP3.setText("welnovio_jp3");
			btnJP3.addSelectionListener(vc);
		}
		catch (Error e) {
			log.info("jpspeech not found");
		}
		// male01 starts selected; setSelection sends no selection event, so the player's voice is
		// not changed here.
		btnMale1.setSelection(true);
		ipadic = new Button(mast, SWT.CHECK);
		ipadic.setText(SpeechPlugin.getResourceString("use_ipadic"));
		ipadic.setToolTipText(SpeechPlugin.getResourceString("use_ipadic_tooltip"));
		// ipadic starts checked and read-US unchecked; the player is not told these starting
		// states, only later clicks reach it.
		ipadic.setSelection(true);
		ipadic.addSelectionListener(new DicChanger());
		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		ipadic.setLayoutData(gridData);
		readUs = new Button(mast, SWT.CHECK);
		readUs.setText(SpeechPlugin.getResourceString("read_US"));
		readUs.setToolTipText(SpeechPlugin.getResourceString("read_US_tooltip"));
		readUs.setSelection(false);
		readUs.addSelectionListener(new ReadChanger());
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		readUs.setLayoutData(gridData);

		// One monitor serves all three sliders; it refreshes labels and value fields but writes no
		// preferences.
		ValueChangeMonitor valueChangeMonitor = new ValueChangeMonitor();
		Composite gp2 = new Composite(mast, SWT.NONE);
		label1 = new Label(gp2, SWT.NONE);
		label1.setText(SpeechPlugin.getResourceString("stretch"));
		toGridLayout(label1, 40);
		// Three columns per row: caption, current value, slider.
		gp2.setLayout(new GridLayout(3, false));
		this.stretchLabel = new Label(gp2, SWT.CENTER);

		this.toGridLayout(stretchLabel, 30);
		GridData data = new org.eclipse.swt.layout.GridData(
				org.eclipse.swt.layout.GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		gp2.setLayoutData(data);

		this.durationStretchScale = new Scale(gp2, SWT.HORIZONTAL);
		// Positions are tenths, so 1 to 80 covers 0.1 to 8.0; the pitch slider's 1 to 100 covers
		// 0.1 to 10.0.
		this.durationStretchScale.setMinimum(1);
		this.durationStretchScale.setMaximum(80); 

		this.durationStretchScale.addSelectionListener(valueChangeMonitor);
		this.durationStretchScale
				.setLayoutData(new org.eclipse.swt.layout.GridData(
						org.eclipse.swt.layout.GridData.GRAB_HORIZONTAL
								| org.eclipse.swt.layout.GridData.GRAB_VERTICAL
								| org.eclipse.swt.layout.GridData.HORIZONTAL_ALIGN_FILL
								| org.eclipse.swt.layout.GridData.VERTICAL_ALIGN_FILL));
		Composite gp3 = new Composite(mast, SWT.NONE);
		label2 = new Label(gp3, SWT.NONE);
		label2.setText(SpeechPlugin.getResourceString("pitch"));
		toGridLayout(label2, 40);
		gp3.setLayout(new GridLayout(3, false));
		
		GridData data2 = new org.eclipse.swt.layout.GridData(
				org.eclipse.swt.layout.GridData.FILL_HORIZONTAL);
		data2.horizontalSpan = 2;
		gp3.setLayoutData(data2);
		
		this.pitchLabel = new Label(gp3, SWT.CENTER);
		this.toGridLayout(pitchLabel, 30);


		this.pitchScale = new Scale(gp3, SWT.HORIZONTAL);
		this.pitchScale.setMinimum(1);
		this.pitchScale.setMaximum(100);
		this.pitchScale.addSelectionListener(valueChangeMonitor);
		this.pitchScale.setLayoutData(new org.eclipse.swt.layout.GridData(
				org.eclipse.swt.layout.GridData.GRAB_HORIZONTAL
						| org.eclipse.swt.layout.GridData.GRAB_VERTICAL
						| org.eclipse.swt.layout.GridData.HORIZONTAL_ALIGN_FILL
						| org.eclipse.swt.layout.GridData.VERTICAL_ALIGN_FILL));
		Composite gp4 = new Composite(mast, SWT.NONE);
		label3 = new Label(gp4, SWT.NONE);
		label3.setText(SpeechPlugin.getResourceString("pitch_range"));
		toGridLayout(label3, 40);
		gp4.setLayout(new GridLayout(3, false));
		GridData data3 = new org.eclipse.swt.layout.GridData(
				org.eclipse.swt.layout.GridData.FILL_HORIZONTAL);
		data3.horizontalSpan = 2;
		gp4.setLayoutData(data3);
		
		this.pitchRangeLabel = new Label(gp4, SWT.CENTER);
		this.toGridLayout(pitchRangeLabel, 30);

		this.pitchRangeScale = new Scale(gp4, SWT.HORIZONTAL);
		this.pitchRangeScale.setMinimum(1);
		this.pitchRangeScale.setMaximum(80);
		this.pitchRangeScale.addSelectionListener(valueChangeMonitor);
		this.pitchRangeScale.setLayoutData(new org.eclipse.swt.layout.GridData(
				org.eclipse.swt.layout.GridData.GRAB_HORIZONTAL
						| org.eclipse.swt.layout.GridData.GRAB_VERTICAL
						| org.eclipse.swt.layout.GridData.HORIZONTAL_ALIGN_FILL
						| org.eclipse.swt.layout.GridData.VERTICAL_ALIGN_FILL));

		// Must run after all labels and sliders exist, since it writes to each of them.
		initSpeechValue();

	}

	private void toGridLayout(Label label, int width) {
		GridData data = new org.eclipse.swt.layout.GridData(
				org.eclipse.swt.layout.GridData.FILL_HORIZONTAL);
		// Width hint in pixels, used for the caption (40) and value (30) labels.
		data.widthHint = width;
		label.setLayoutData(data);
	}

	public void setFocus() {

	}

	public GtalkWelnovioJPPlayer getGtalkWelnovioJPPlayer() {
		return this.gtalkWelnovioJPPlayer;
	}

	public void setGtalkWelnovioJPPlayer(GtalkWelnovioJPPlayer gtalkWelnovioJPPlayer) {
		this.gtalkWelnovioJPPlayer = gtalkWelnovioJPPlayer;
	}

	public void initSpeechValue() {
		// Without a player, the voiceName field keeps its current value, "male01" on first use.
		if (this.gtalkWelnovioJPPlayer != null) {
			this.voiceName = this.gtalkWelnovioJPPlayer.getVoice();
		}
		float pitch = SpeechPlugin.getDefault().getPluginPreferences()
				.getFloat(this.voiceName + "." + PITCH);
		float duration = SpeechPlugin.getDefault().getPluginPreferences()
				.getFloat(this.voiceName + "." + DURATION);
		float pitchRange = SpeechPlugin.getDefault().getPluginPreferences()
				.getFloat(this.voiceName + "." + PITCH_RANGE);

		// Labels first, since updateLabels also sets the value fields the tags and dispose read.
		this.updateLabels(pitch, duration, pitchRange);
		this.updateScale(pitch, duration, pitchRange);
	}

	public class ValueChangeMonitor implements SelectionListener {

		public void widgetDefaultSelected(SelectionEvent e) {

		}

		public void widgetSelected(SelectionEvent e) {
			// All three sliders are read, not only the one that moved, so labels and fields stay
			// in step.
			float pitch = JapaneseVoiceSettingView.this.getPitch();
			float duration = JapaneseVoiceSettingView.this.getDurationStrech();
			float pitchRange = JapaneseVoiceSettingView.this.getPitchRange();
			JapaneseVoiceSettingView.this.updateLabels(pitch, duration,
					pitchRange);

		}
	}

	// scales hold the values in tenths
	public void updateScale(float pitch, float duration, float pitchRange) {
		// A value of 1.25 becomes round(12.5) = 13, which reads back as 1.3.
		this.pitchScale.setSelection(Math.round(pitch * 10));
		this.pitchRangeScale.setSelection(Math.round(pitchRange * 10));
		this.durationStretchScale.setSelection(Math.round(duration * 10));
	}

	/**
	 * Writes all three values under keys formed from the given voice name, such as
	 * "male02.duration".
	 */
	public void updateValues(String voiceName, float pitch, float duration, float pitchRange) {
		SpeechPlugin.getDefault().getPluginPreferences().setValue(
				voiceName + "." + DURATION, duration);
		SpeechPlugin.getDefault().getPluginPreferences().setValue(
				voiceName + "." + PITCH_RANGE, pitchRange);
		SpeechPlugin.getDefault().getPluginPreferences().setValue(
				voiceName + "." + PITCH, pitch);
	}
	public void updateLabels(float pitch, float duration, float pitchRange) {
		this.pitchValue = pitch;
		this.pitchRangeValue = pitchRange;
		this.durationStretchValue = duration;
		// Each value is shown in Float's string form, so 1 appears as "1.0".
		pitchLabel.setText(new StringBuffer().append(pitch)
				.toString());
		stretchLabel.setText(new StringBuffer().append(duration)
				.toString());
		pitchRangeLabel.setText(new StringBuffer().append(pitchRange)
				.toString());
	}

	public float getDurationStrech() {
		// Slider position 15 gives 1.5.
		return (float) (this.durationStretchScale.getSelection()) / 10F;
	}

	public float getPitchShift() {
		return (float) (this.pitchShiftScale.getSelection()) / 10F;
	}

	public float getRate() {
		return this.rateScale.getSelection();
	}

	public float getPitch() {
		return (float) (this.pitchScale.getSelection()) / 10F;
	}

	public float getPitchRange() {
		return (float) (this.pitchRangeScale.getSelection()) / 10F;
	}

	/**
	 * Like initSpeechValue but loads the preference defaults; nothing is written, so the reset is
	 * stored only on a voice switch or dispose.
	 */
	public void setDefaultValue() {
		if (this.gtalkWelnovioJPPlayer != null) {
			this.voiceName = this.gtalkWelnovioJPPlayer.getVoice();
		}
		float pitch = SpeechPlugin.getDefault().getPluginPreferences()
				.getDefaultFloat(this.voiceName + "." + PITCH);
		float duration = SpeechPlugin.getDefault().getPluginPreferences()
				.getDefaultFloat(this.voiceName + "." + DURATION);
		float pitchRange = SpeechPlugin.getDefault().getPluginPreferences()
				.getDefaultFloat(this.voiceName + "." + PITCH_RANGE);
		
		this.updateLabels(pitch, duration, pitchRange);
		this.updateScale(pitch, duration, pitchRange);
	}

	public boolean isReadUs() {
		return readUs.getSelection();
	}

}
