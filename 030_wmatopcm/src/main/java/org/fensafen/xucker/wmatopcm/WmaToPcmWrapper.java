/*
 * Runs an SWT wrapper window for a WMA-to-WAV converter. beforeInit fills the inherited settings,
 * and afterInit adds a WaveFormatExtensible checkbox to the option group. createWrapperExecuter
 * copies the checkbox state into a new WmaToPcmExecuter under the WAVE_FORMAT_EXTENSIVE key, which
 * its createArgs reads to append "-ext". openProperty keeps at most one settings dialog open
 * through childshell.
 */
package org.fensafen.xucker.wmatopcm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.fensafen.xucker.commons.swt.series.wfs.WrapperExecuter;
import org.fensafen.xucker.commons.swt.series.wfs.WrapperFileStandard;
import org.fensafen.xucker.commons.swt.series.wfs.WrapperFileStandardSettingDialog;

public class WmaToPcmWrapper extends WrapperFileStandard {

	Button waveformatextensible;

	/**
	 * Key shared with WmaToPcmExecuter; both sides must use this exact string.
	 */
	public static String WAVE_FORMAT_EXTENSIVE = "WAVE_FORMAT_EXTENSIVE";

	/**
	 * Settings dialog shell, kept so openProperty can refocus it instead of opening a second one.
	 */
	private Shell childshell;

	/**
	 * コンストラクタ
	 * 
	 * @param shell
	 */
	public WmaToPcmWrapper(Shell shell) {
		super(shell);
	}

	/**
	 * main method
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		Display display = new Display();
		Shell shell = new Shell(display, SWT.CLOSE | SWT.MIN);
		new WmaToPcmWrapper(shell);
		shell.open();
		shell.setSize(500, 380);
		// Standard SWT event loop that runs until the main shell is disposed, after which the
		// display is released.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}

	/**
	 * 初期値の変更
	 */
	protected void beforeInit() {
		APP_NAME = "WmaToPcm Wrapper";
		defaultCommandPath = "C:\\Program Files\\Windows Media Components\\Tools\\wmal2pcm\\wmal2pcm.exe";
		logoPath = "org/fensafen/xucker/wmatopcm/resource/logo.png";
		iconPath = "org/fensafen/xucker/wmatopcm/resource/icon.png";
		settingLabel = "wmal2pcm設定";
		exeName = "wmal2pcm.exe";
		allowFileExtension = new String[] { "wma" };
		execLabel = "変換";
		myselfExeName = "wmatopcm.exe";
		url = "http://www.product-site.example/product/wmatopcm.html";
		version = 0.1;
		resultLabels = new String[] { "結果", "ファイル名", "ディレクトリー" };
		resultWidths = new int[] { 50, 100, 100 };
		outputExtension = ".wav";
	}

	protected void afterInit() {
		// The checkbox is placed in optionGroup, so that group must already exist here; it starts
		// unchecked and reports selections to this wrapper.
		waveformatextensible = new Button(optionGroup, SWT.CHECK);
		waveformatextensible.setText("WaveFormatExtensible");
		waveformatextensible.setSelection(false);
		waveformatextensible.addSelectionListener(this);
		RowData rodata = new RowData();
		waveformatextensible.setLayoutData(rodata);
	}

	protected WrapperExecuter createWrapperExecuter() {
		WmaToPcmExecuter executer = new WmaToPcmExecuter();
		// The key is set only when the box is checked; otherwise this executer never receives it.
		if (waveformatextensible.getSelection()) {
			executer.setValue(WmaToPcmWrapper.WAVE_FORMAT_EXTENSIVE, "true");
		}
		return executer;
	}

	public void openProperty() {
		if (childshell != null && !childshell.isDisposed()) {
			childshell.setFocus();
		} else {
			childshell = new Shell(shell);
			WrapperFileStandardSettingDialog sd = new WrapperFileStandardSettingDialog(this, childshell);
			sd.setExeName(exeName);
			sd.setCommandLabel(exeName + "パス");
			sd.createGUI();
			sd.createOkCancellButton();
			// The command path field is prefilled only when saved properties hold a COMMAND_PATH
			// entry.
			if (fileProperties != null) {
				if (fileProperties.get("COMMAND_PATH") != null) {
					sd.setCommandPath(fileProperties.get("COMMAND_PATH"));
				}
			}
			childshell.open();
		}

	}

}
