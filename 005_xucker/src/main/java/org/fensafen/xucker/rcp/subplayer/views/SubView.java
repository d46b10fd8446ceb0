/*
 * Keeps one index into the loaded TimeBaseFileObject. The buttons, the LabelControler calls,
 * double clicks and player callbacks all go through changed, which sets index and calls show to
 * refresh the layers, the status line and the translation and dictionary views. Appearance comes
 * from the plug-in's preference store: layer bounds are read once in createPartControl, while
 * colours, font, transparency and background image are reapplied whenever a subview.* key changes.
 * Playing loads a list of subtitles into MultiTimeAudioPlayer with the current subplay.* timing
 * and runs it on its own thread, and stopPlaying stops the player and waits for that thread.
 */
package org.fensafen.xucker.rcp.subplayer.views;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.ImageFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.fensafen.xucker.rcp.subplayer.MultiTimeAudioListener;
import org.fensafen.xucker.rcp.subplayer.MultiTimeAudioPlayer;
import org.fensafen.xucker.rcp.subplayer.PlayPatternComposite;
import org.fensafen.xucker.rcp.subplayer.SubplayerPlugin;
import org.fensafen.xucker.rcp.subplayer.TimeBaseFileObjectReadUtils;
import org.fensafen.xucker.rcp.subplayer.TimeBaseFileUpdater;
import org.fensafen.xucker.rcp.subplayer.label.LabelControler;
import org.fensafen.xucker.rcp.subplayer.preferences.SubPlayPage;
import org.fensafen.xucker.rcp.subplayer.preferences.SubViewPage;
import org.fensafen.xucker.subtitle.StandardSubObject;
import org.fensafen.xucker.subtitle.TimeBaseFileObject;
import org.fensafen.xucker.rcp.ui.CopyDropTargetAdapter;

/**
 * Shows the current subtitle over a background image and plays its time range from the audio
 * file. A subtitle file (SRT) and a WAV or MP3 file are dropped on the view. Layer n shows the
 * subtitle n after the current one; layers are dragged with the mouse, and a double click makes a
 * layer's subtitle the current one. In LabelControler's calls, x is the layer and y the subtitle
 * index it shows.
 */
public class SubView extends ViewPart implements MultiTimeAudioListener, LabelControler, TimeBaseFileUpdater {
	public static Log log = LogFactory.getLog(SubView.class);
	public static final String ID = SubView.class.getName();

	/**
	 * Created with the view and reused for every run; start clears its data with removeAll before
	 * adding the new subtitles.
	 */
	private MultiTimeAudioPlayer player = new MultiTimeAudioPlayer();
	private PlayPatternComposite playPatternComposite;
	/**
	 * Non-null while a run may be active; start uses isAlive on it to decide between stopping and
	 * starting.
	 */
	private Thread playThread;
	private TimeBaseFileObject timeBaseFileObject = new TimeBaseFileObject();
	/**
	 * Index of the subtitle shown on layer 0; layer n shows index + n. It is kept within the list
	 * by changed and reset to 0 by update.
	 */
	private int index;

	private FigureCanvas canvas;
	private Figure contents;
	private ImageFigure background;
	/**
	 * Four slots; a slot stays null when its subplay.layer_w_ preference is 0 or less, and every
	 * loop over layers skips nulls.
	 */
	private Layer[] layers = new Layer[4];
	private org.eclipse.swt.widgets.Label status;
	/**
	 * Transparency from SubViewPage.LAYER1_TRANSPARENT, used by paintFigure of every layer.
	 */
	private int alpha;
	/**
	 * bgImage, font, bgColor and fgColor are owned by the view: applyPreferences replaces them and
	 * disposes the old ones, and dispose frees the last set.
	 */
	private Image bgImage;
	private Font font;
	private Color bgColor;
	private Color fgColor;
	/**
	 * Only subview.* keys trigger a refresh; subplay.* keys such as the layer bounds are not
	 * re-read while the view is open.
	 */
	private IPropertyChangeListener preferenceListener = new IPropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent event) {
			if (event.getProperty().startsWith("subview.")) {
				applyPreferences();
			}
		}
	};

	/**
	 * A subtitle layer: its background is painted with the layer transparency.
	 */
	private class Layer extends Label implements MouseListener, MouseMotionListener {
		final int number;
		Point dragStart;

		/**
		 * Registers itself in contents with bounds as its XYLayout constraint, which
		 * getLayerBounds reads back, so contents must exist before any layer is built.
		 */
		Layer(int number, Rectangle bounds) {
			this.number = number;
			setLabelAlignment(PositionConstants.LEFT);
			contents.add(this, bounds);
			addMouseListener(this);
			addMouseMotionListener(this);
		}

		/**
		 * The background is filled at the chosen alpha and the alpha is reset to 255 before the
		 * label paints, so only the fill is see-through and the text stays opaque.
		 */
		protected void paintFigure(Graphics graphics) {
			graphics.setAlpha(alpha);
			graphics.fillRectangle(getBounds());
			graphics.setAlpha(255);
			super.paintFigure(graphics);
		}

		public void mousePressed(MouseEvent me) {
			dragStart = me.getLocation();
			// consumed, so the layer keeps the mouse while it is dragged
			me.consume();
		}

		/**
		 * Moves by the distance since the last event, not since the press. Example: a press at
		 * (10,10) and a drag to (15,12) shift the constraint by (5,2), and the next drag is
		 * measured from (15,12).
		 */
		public void mouseDragged(MouseEvent me) {
			if (dragStart == null) return;
			// getLayerBounds returns a copy, so translating it leaves the stored constraint
			// untouched until setConstraint installs the new one.
			Rectangle bounds = getLayerBounds(number).translate(me.x - dragStart.x, me.y - dragStart.y);
			dragStart = me.getLocation();
			contents.setConstraint(this, bounds);
		}

		public void mouseReleased(MouseEvent me) {
			dragStart = null;
		}

		/**
		 * Makes this layer's subtitle the current one. Example: with index 5, a double click on
		 * layer 2 calls changed(0, 7), so index becomes 7.
		 */
		public void mouseDoubleClicked(MouseEvent me) {
			changed(0, index + number);
		}

		public void mouseEntered(MouseEvent me) {
		}

		public void mouseExited(MouseEvent me) {
		}

		public void mouseHover(MouseEvent me) {
		}

		public void mouseMoved(MouseEvent me) {
		}
	}

	/**
	 * Builds a four-column grid: play pattern, "<", ">" and a status label that takes the spare
	 * width, with the canvas spanning all four columns below them.
	 */
	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout(4, false));
		playPatternComposite = new PlayPatternComposite(parent, SWT.NONE);
		Button prev = new Button(parent, SWT.PUSH);
		prev.setText("<");
		prev.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The buttons go through the LabelControler methods with layer 0, so moving stops
				// at the first and last subtitle.
				if (canMovePrev(0, index)) movePrev(0, index);
			}
		});
		Button next = new Button(parent, SWT.PUSH);
		next.setText(">");
		next.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (canMoveNext(0, index)) moveNext(0, index);
			}
		});
		status = new org.eclipse.swt.widgets.Label(parent, SWT.NONE);
		status.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		canvas = new FigureCanvas(parent);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 4;
		canvas.setLayoutData(data);
		contents = new Figure();
		contents.setLayoutManager(new XYLayout());
		background = new ImageFigure();
		// Added before the layers so it is painted beneath them; width and height of -1 let
		// XYLayout use the image's preferred size.
		contents.add(background, new Rectangle(0, 0, -1, -1));
		IPreferenceStore store = SubplayerPlugin.getDefault().getPreferenceStore();
		for (int i = 0; i < layers.length; i++) {
			// Preference keys count layers from 1 while the array counts from 0, so slot i reads
			// subplay.layer_*_(i+1).
			int w = store.getInt("subplay.layer_w_" + (i + 1));
			if (w > 0) {
				layers[i] = new Layer(i, new Rectangle(store.getInt("subplay.layer_x_" + (i + 1)),
						store.getInt("subplay.layer_y_" + (i + 1)), w, store.getInt("subplay.layer_h_" + (i + 1))));
			}
		}
		canvas.setContents(contents);
		// Needs canvas and background to exist, because colours and the image are created on the
		// canvas display and the image goes into background.
		applyPreferences();
		store.addPropertyChangeListener(preferenceListener);

		DropTarget target = new DropTarget(canvas, DND.DROP_COPY | DND.DROP_DEFAULT);
		target.setTransfer(new Transfer[] {FileTransfer.getInstance()});
		// Every dropped path is opened in turn, so an SRT file and an audio file dropped together
		// set both.
		target.addDropListener(new CopyDropTargetAdapter() {
			public void drop(DropTargetEvent event) {
				if (event.data instanceof String[]) {
					String[] paths = (String[]) event.data;
					for (int i = 0; i < paths.length; i++) {
						open(new File(paths[i]));
					}
				}
			}
		});
		player.setMultiTimeAudioListener(this);
		// The first show, before any file is dropped, puts "0 / 0" in the status line.
		show();
	}

	/**
	 * A dropped WAV or MP3 file becomes the audio, any other file is read as a subtitle file.
	 */
	public void open(File file) {
		String name = file.getName().toLowerCase();
		if (TimeBaseFileObjectReadUtils.isMP3File(name) || name.endsWith(".wav")) {
			// The running playback is stopped before the audio file is swapped.
			stopPlaying();
			player.setAudioFile(file);
			show();
		} else {
			try {
				// Any name that is not .mp3 or .wav is parsed as SRT; a read error is logged and
				// its message shown in the status line, and the loaded subtitles stay as they
				// were.
				update(timeBaseFileObject, TimeBaseFileObjectReadUtils.read(file));
			} catch (IOException e) {
				log.error(file, e);
				status.setText(e.getMessage());
			}
		}
	}

	/**
	 * New resources are created and set on every layer before the old ones are disposed, so no
	 * figure is left holding a disposed colour, font or image.
	 */
	private void applyPreferences() {
		IPreferenceStore store = SubplayerPlugin.getDefault().getPreferenceStore();
		alpha = store.getInt(SubViewPage.LAYER1_TRANSPARENT);
		Color oldBg = bgColor, oldFg = fgColor;
		Font oldFont = font;
		Image oldImage = bgImage;
		bgColor = new Color(canvas.getDisplay(), PreferenceConverter.getColor(store, SubViewPage.LAYER1_BGCOLOR));
		fgColor = new Color(canvas.getDisplay(), PreferenceConverter.getColor(store, SubViewPage.LAYER1_FGCOLOR));
		font = new Font(canvas.getDisplay(), PreferenceConverter.getFontDataArray(store, SubViewPage.LAYER1_FONT));
		String path = store.getString(SubViewPage.BGIMAGE);
		// A path that does not name an existing file leaves the background without an image.
		bgImage = new File(path).isFile() ? new Image(canvas.getDisplay(), path) : null;
		background.setImage(bgImage);
		for (int i = 0; i < layers.length; i++) {
			if (layers[i] != null) {
				// a figure keeps its colour when the new one has the same RGB; the old one is disposed
				layers[i].setBackgroundColor(null);
				layers[i].setForegroundColor(null);
				layers[i].setBackgroundColor(bgColor);
				layers[i].setForegroundColor(fgColor);
				layers[i].setFont(font);
				layers[i].repaint();
			}
		}
		disposeAll(oldBg, oldFg, oldFont, oldImage);
	}

	private void disposeAll(Color bg, Color fg, Font oldFont, Image image) {
		if (bg != null) bg.dispose();
		if (fg != null) fg.dispose();
		if (oldFont != null) oldFont.dispose();
		if (image != null) image.dispose();
	}

	private StandardSubObject current() {
		// Null when the list is empty or index lies past its end.
		return index < timeBaseFileObject.size() ? timeBaseFileObject.get(index) : null;
	}

	/**
	 * Shows the current subtitle and the ones after it on the layers, and hands the current text to
	 * the translation and dictionary views when they are open.
	 */
	private void show() {
		for (int i = 0; i < layers.length; i++) {
			if (layers[i] != null) {
				// Layers beyond the last subtitle are cleared. Example: with 10 subtitles and
				// index 8, layers 2 and 3 show "".
				layers[i].setText(index + i < timeBaseFileObject.size() ? timeBaseFileObject.get(index + i).getText() : "");
			}
		}
		File audio = player.getAudioFile();
		// Example: index 4 of 10 subtitles with a.wav loaded shows "5 / 10  a.wav"; an empty list
		// shows "0 / 0".
		status.setText((timeBaseFileObject.size() == 0 ? 0 : index + 1) + " / " + timeBaseFileObject.size()
				+ (audio != null ? "  " + audio.getName() : ""));
		StandardSubObject sub = current();
		IWorkbenchPage page = getSite().getPage();
		if (sub != null && page != null) {
			// findView returns null for a view that is not open, so each view is updated only when
			// present.
			TranslateView translateView = (TranslateView) page.findView(TranslateView.ID);
			if (translateView != null) translateView.setText(sub.getText());
			WebDictionaryView dictionaryView = (WebDictionaryView) page.findView(WebDictionaryView.ID);
			if (dictionaryView != null) dictionaryView.setText(sub.getText());
		}
	}

	/**
	 * The bounds of layer 0-3 on the view, or null for a layer that is not shown.
	 */
	public Rectangle getLayerBounds(int layer) {
		// Reads the XYLayout constraint that Layer's constructor or mouseDragged set; a layer
		// outside 0-3 throws ArrayIndexOutOfBoundsException.
		return layers[layer] == null ? null : ((Rectangle) contents.getLayoutManager().getConstraint(layers[layer])).getCopy();
	}

	// TimeBaseFileUpdater
	public void update(TimeBaseFileObject oldTime, TimeBaseFileObject newTime) {
		// Loading new subtitles stops playback and returns to the first subtitle; oldTime is not
		// used.
		stopPlaying();
		timeBaseFileObject = newTime;
		index = 0;
		show();
	}

	// LabelControler
	public boolean canMoveNext(int x, int y) {
		// x is ignored; y is the subtitle index being moved from.
		return y + 1 < timeBaseFileObject.size();
	}

	public boolean canMovePrev(int x, int y) {
		return y > 0;
	}

	public void moveNext(int x, int y) {
		changed(x, y + 1);
	}

	public void movePrev(int x, int y) {
		changed(x, y - 1);
	}

	public void changed(int x, int y) {
		// Chooses index so that layer x shows subtitle y. Example: x=2 and y=7 set index to 5. A y
		// - x outside the list is ignored, so nothing happens at either end.
		if (y - x >= 0 && y - x < timeBaseFileObject.size()) {
			index = y - x;
			show();
		}
	}

	// playing
	/** Plays the current subtitle with the play pattern; loops when "loop" is checked. */
	public void play() {
		start(currentList(), playPatternComposite.isLoop());
	}

	/** Plays from the current subtitle to the last, each with the play pattern; loops when "loop" is checked. */
	public void playRepeat() {
		// The list is copied before subList is taken, so the player gets its own view of it;
		// Math.min keeps subList valid when index is past the end.
		List subs = new ArrayList(timeBaseFileObject.getSubs());
		start(subs.subList(Math.min(index, subs.size()), subs.size()), playPatternComposite.isLoop());
	}

	/** Plays the current subtitle with the play pattern again and again. */
	public void singleRepeat() {
		start(currentList(), true);
	}

	private List currentList() {
		List subs = new ArrayList();
		// An empty list makes start return without playing when no subtitle is loaded.
		if (current() != null) subs.add(current());
		return subs;
	}

	/**
	 * Each action stops a playing run; otherwise it starts one in its own thread.
	 */
	private void start(List subs, boolean repeat) {
		// A second press of any play action while a run is alive stops it and returns without
		// starting a new one.
		if (playThread != null && playThread.isAlive()) {
			stopPlaying();
			return;
		}
		if (subs.isEmpty()) {
			return;
		}
		// Extend time, wait time and play pattern are read at each start, so changes apply from
		// the next run.
		IPreferenceStore store = SubplayerPlugin.getDefault().getPreferenceStore();
		player.removeAll();
		for (int i = 0; i < subs.size(); i++) {
			player.addData((StandardSubObject) subs.get(i));
		}
		player.setExtendTime(store.getInt(SubPlayPage.SUBPLAY_EXTEND));
		player.setWaitTime(store.getInt(SubPlayPage.SUBPLAY_WAIT));
		player.setPlayPattern(playPatternComposite.getPlayPattern());
		player.setRepeat(repeat);
		// player.play blocks until the run ends or stop is called, so it runs off the UI thread.
		playThread = new Thread(new Runnable() {
			public void run() {
				player.play();
			}
		}, "SubView player");
		playThread.start();
	}

	/**
	 * join blocks the caller until player.play returns, so callers can replace the audio or the
	 * subtitle list afterwards without a run still reading them.
	 */
	public void stopPlaying() {
		player.stop();
		if (playThread != null) {
			try {
				playThread.join();
			} catch (InterruptedException e) {
				log.warn(e);
			}
			playThread = null;
		}
	}

	// MultiTimeAudioListener: the view follows the subtitle that is playing.
	public void play(final StandardSubObject obj, long start, long end) {
		// Called from the play thread; asyncExec moves the work to the UI thread, and the canvas
		// check skips it once the view is gone.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				// A subtitle that is no longer in the loaded list, for example after a new file
				// was dropped, gives -1 and is ignored.
				int i = timeBaseFileObject.getSubs().indexOf(obj);
				if (!canvas.isDisposed() && i != -1) {
					changed(0, i);
				}
			}
		});
	}

	public void startPlaying() {
	}

	public void finishPlaying() {
	}

	public void setFocus() {
		canvas.setFocus();
	}

	public void dispose() {
		// Playback is stopped and the listener removed before resources are freed, so neither the
		// play thread nor a preference change reaches a disposed view.
		stopPlaying();
		SubplayerPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(preferenceListener);
		disposeAll(bgColor, fgColor, font, bgImage);
		super.dispose();
	}
}
