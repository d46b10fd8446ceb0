/*
 * Lays out a three-column form: a label, a field and a button, with the setting lists spanning the
 * last two columns. Choosing a format refills the channel, sample bit, sample rate and bitrate
 * lists from that format. Convert runs convert under a busy cursor on the display thread, so the
 * view does not respond until the converter returns. convert swaps the input's extension for the
 * chosen one and picks a converter by both extensions. It builds a new QuickConverter each time,
 * with the current ffmpeg_path and a console bridge, and passes each list's value, or 0 where the
 * list is left on its default entry.
 */
package org.fensafen.xucker.rcp.audiotools.views;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.ui.part.ViewPart;
import org.fensafen.xucker.rcp.audio.AudioConsole;
import org.fensafen.xucker.rcp.audio.AudioConverter;
import org.fensafen.xucker.rcp.audio.AudioFormat;
import org.fensafen.xucker.rcp.audio.AudioSetting;
import org.fensafen.xucker.rcp.audio.AudioUtils;
import org.fensafen.xucker.rcp.audiotools.AudioToolsPlugin;
import org.fensafen.xucker.rcp.audiotools.Messages;
import org.fensafen.xucker.rcp.audiotools.QuickConverter;
import org.fensafen.xucker.rcp.audiotools.ffmpeg.FFMpegPage;
import org.fensafen.xucker.rcp.audiotools.formats.AC3Format;
import org.fensafen.xucker.rcp.audiotools.formats.MP2Format;
import org.fensafen.xucker.rcp.audiotools.formats.MP3Format;
import org.fensafen.xucker.rcp.audiotools.formats.OggFormat;
import org.fensafen.xucker.rcp.audiotools.formats.WavFormat;

/**
 * Converts one audio file: the input, the output format and its settings (from that format's
 * lists; the first entry keeps the tool's default), then Convert writes the file beside the input
 * with the converter that can, printing the tool's output to the Console.
 */
public class SimpleConvertView extends ViewPart {
	public static final String ID_VIEW = SimpleConvertView.class.getName();

	/**
	 * The format combo's entry i is FORMATS[i], and fillSettings relies on that index match.
	 */
	private static final AudioFormat[] FORMATS = { new WavFormat(), new MP3Format(), new MP2Format(), new AC3Format(),
			new OggFormat() };

	private Text input;
	private Combo format;
	private Combo channels;
	private Combo bitrate;
	private Combo samplebit;
	private Combo samplerate;
	private MessageConsole console;

	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout(3, false));
		new Label(parent, SWT.NONE).setText(Messages.getString("input"));
		input = new Text(parent, SWT.BORDER);
		input.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button browse = new Button(parent, SWT.PUSH);
		browse.setText(Messages.getString("browse"));
		browse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// null means the dialog was cancelled, so the field keeps its text.
				String path = new FileDialog(input.getShell(), SWT.OPEN).open();
				if (path != null)
					input.setText(path);
			}
		});
		format = combo(parent, "format");
		// The first available extension of each format is both the combo text and the extension of
		// the output file.
		for (int i = 0; i < FORMATS.length; i++)
			format.add(FORMATS[i].getAvailableExtension()[0]);
		format.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fillSettings();
			}
		});
		channels = combo(parent, "channels");
		bitrate = combo(parent, "bitrate");
		samplebit = combo(parent, "samplebit");
		samplerate = combo(parent, "samplerate");
		Button convert = new Button(parent, SWT.PUSH);
		convert.setText(Messages.getString("convert"));
		convert.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// showWhile runs convert on the calling display thread and only shows the busy
				// cursor meanwhile.
				BusyIndicator.showWhile(input.getDisplay(), new Runnable() {
					public void run() {
						convert();
					}
				});
			}
		});
		// Selecting in code sends no selection event, so fillSettings is called directly to fill
		// the lists at start.
		format.select(0);
		fillSettings();
	}

	private Combo combo(Composite parent, String key) {
		new Label(parent, SWT.NONE).setText(Messages.getString(key));
		Combo combo = new Combo(parent, SWT.READ_ONLY);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		// Spans the field and button columns so each setting row lines up with the input row.
		data.horizontalSpan = 2;
		combo.setLayoutData(data);
		return combo;
	}

	/** Fills the setting lists from the chosen format, each with "default" first. */
	private void fillSettings() {
		AudioFormat selected = FORMATS[format.getSelectionIndex()];
		fill(channels, selected.getAvailableChannels(), 0);
		fill(samplebit, selected.getAvailableSamplebit(), 0);
		fill(samplerate, selected.getAvailableSampleRate(), 0);
		// FFMpegPage keeps its default bitrates in kbit/s
		IPreferenceStore store = AudioToolsPlugin.getDefault().getPreferenceStore();
		String ext = format.getText();
		// Only mp3, mp2 and ac3 have a stored bitrate; any other format passes 0.
		int preferred = ext.equals(AudioConverter.MP3) ? store.getInt(FFMpegPage.MP3_DEFAULT_BITRATE)
				: ext.equals(AudioConverter.MP2) ? store.getInt(FFMpegPage.MP2_DEFAULT_BITRATE)
				: ext.equals(AudioConverter.AC3) ? store.getInt(FFMpegPage.AC3_DEFAULT_BITRATE) : 0;
		// Scaled to match the format's bitrate values; a stored 128 becomes 128000 and selects
		// that entry if the format lists it.
		fill(bitrate, selected.getAvailableBitrate(), preferred * 1000);
	}

	private void fill(Combo combo, int[] values, int preferred) {
		combo.removeAll();
		combo.add(Messages.getString("default"));
		// The default entry stays selected unless a value matches. A match selects i + 1 because
		// the default entry shifts every index by one.
		combo.select(0);
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				combo.add("" + values[i]);
				if (values[i] == preferred)
					combo.select(i + 1);
			}
		}
		// A format with no list for this setting leaves only the default entry, disabled.
		combo.setEnabled(values != null);
	}

	private int value(Combo combo) {
		// Index 0 is the default entry and gives 0; any other entry is parsed, so "44100" gives
		// 44100.
		return combo.getSelectionIndex() > 0 ? Integer.parseInt(combo.getText()) : 0;
	}

	/** Converts the input with the converter for its extension and the chosen format. */
	public void convert() {
		File inputFile = new File(input.getText());
		String from = AudioUtils.getExtension(inputFile).toLowerCase();
		String to = format.getText();
		String name = inputFile.getName();
		// Drops the last from.length() characters of the name and appends the chosen extension, in
		// the input's folder; song.mp3 with ogg chosen becomes song.ogg.
		File output = new File(inputFile.getParentFile(), name.substring(0, name.length() - from.length()) + to);
		// Two streams on one console, with errors shown in red.
		MessageConsoleStream out = getConsole().newMessageStream();
		final MessageConsoleStream err = getConsole().newMessageStream();
		err.setColor(input.getDisplay().getSystemColor(SWT.COLOR_RED));
		AudioConsole audioConsole = new AudioConsole() {
			public void println(String line) {
				out.println(line);
			}

			public void errorln(String line) {
				err.println(line);
			}
		};
		// Read on every convert, so a changed ffmpeg path applies without reopening the view.
		String ffmpegPath = AudioToolsPlugin.getDefault().getPreferenceStore().getString("ffmpeg_path");
		AudioConverter converter = new QuickConverter(ffmpegPath, audioConsole).getConverter(from, to);
		if (converter == null) {
			// With no converter, nothing is written; only the message appears.
			err.println(MessageFormat.format(Messages.getString("no_converter"), new Object[] { from, to }));
			return;
		}
		AudioSetting setting = new AudioSetting();
		setting.setChannel(value(channels));
		setting.setBitrate(value(bitrate));
		setting.setSamplebit(value(samplebit));
		setting.setSamplerate(value(samplerate));
		out.println(converter.getName() + ": " + inputFile + " -> " + output + " (" + setting + ")");
		try {
			converter.convert(inputFile, output, setting, null);
			out.println(MessageFormat.format(Messages.getString("done"), new Object[] { output }));
		} catch (IOException e) {
			// Only an IOException is caught and printed; other exceptions leave convert.
			err.println(e.toString());
		}
	}

	/** The "Audio Tools" console, made and shown once. */
	private MessageConsole getConsole() {
		// The console is made and registered once per view.
		if (console == null) {
			console = new MessageConsole(Messages.getString("console"), null);
			ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { console });
		}
		// It is shown on every call, so the console view comes forward for each conversion.
		ConsolePlugin.getDefault().getConsoleManager().showConsoleView(console);
		return console;
	}

	public void setFocus() {
		input.setFocus();
	}
}
