/*
 * Builds the SWT menu bar of a shell and turns each item's clicks into reflective calls on a
 * separate handler object. The constructor makes five top-level cascades (file, control, settings,
 * export, help), with two radio submenus nested under settings. Each clickable item is registered
 * under a string key and gets this object as its selection listener. On a click, widgetSelected
 * finds the source item by identity and passes its key to call_event. call_event then invokes a
 * public method named "do_" plus that key on the object from getExecuteObject.
 */
package org.fensafen.xucker.subplayer;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.MethodUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Decorations;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.fensafen.xucker.commons.swt.ui.MenuItemContainerImp;

/**
 * Mainメニューを作成。
 *
 */
public class SubMainMenu extends MenuItemContainerImp implements SelectionListener {
	
	/**
	 * Items of the file menu: the cascade title, then the push items in the order they are added
	 * to the dropdown.
	 */
	private MenuItem file;
	private MenuItem newz;
	private MenuItem open;
	private MenuItem edit;
	private MenuItem save;
	private MenuItem saveAs;
	private MenuItem exit;

	/**
	 * Items of the control menu; all but the cascade title are push items that widgetSelected
	 * dispatches.
	 */
	private MenuItem control;
	private MenuItem autoplay;
	private MenuItem play;
	private MenuItem stop;
	private MenuItem prev;
	private MenuItem next;
	private MenuItem first;
	private MenuItem last;

	/**
	 * Settings menu: the cascade title and six check items whose checked state SWT toggles on each
	 * click.
	 */
	private MenuItem set;
	private MenuItem checkPlaySound;
	private MenuItem checkPlayFirstSub;
	private MenuItem checkPlaySecondSub;
	private MenuItem checkStartNew;
	private MenuItem checkRepeat;
	private MenuItem checkReverse;
	/**
	 * Cascade that opens the nested wait-time submenu, followed by its radio items, labelled 0 to
	 * 60 seconds.
	 */
	private MenuItem waittime;
	private MenuItem w0;
	private MenuItem w1;
	private MenuItem w3;
	private MenuItem w10;
	private MenuItem w15;
	private MenuItem w30;
	private MenuItem w45;
	private MenuItem w60;

	/**
	 * Cascade that opens the nested margin-time submenu, followed by its radio items, labelled 0
	 * to 1.0 seconds.
	 */
	private MenuItem margintime;
	private MenuItem m0;
	private MenuItem m1;
	private MenuItem m1p5;
	private MenuItem m2;
	private MenuItem m2p5;
	private MenuItem m3;
	private MenuItem m4;
	private MenuItem m5;
	private MenuItem m10;

	/**
	 * Help menu: the cascade title and its two push items.
	 */
	private MenuItem help;
	private MenuItem about;
	private MenuItem homepage;
	
	/**
	 * Export menu title and its single push item.
	 */
	private MenuItem export;
	private MenuItem export_audio;
	
	/**
	 * Items appear in each menu in the order they are created here, so reordering statements
	 * reorders the visible menus. Each item's key must match the string widgetSelected passes for
	 * it, since that key becomes the suffix of the invoked do_ method.
	 */
	public SubMainMenu(Shell parent) {
		super();

		Menu root_menu;
		
		// setMenuBar accepts only a menu created with SWT.BAR on the same shell. The cast works
		// because Shell extends Decorations.
		root_menu = new Menu(parent, SWT.BAR);
		((Decorations)parent).setMenuBar (root_menu);

//============================= File Menu =============================
		Menu file_menu = new Menu(root_menu);
		// A CASCADE item only opens a dropdown once setMenu links it. The dropdown was built from
		// root_menu, so it belongs to the same shell, which setMenu requires.
		this.file = new MenuItem(root_menu, SWT.CASCADE);
		this.file.setText("ファイル");
		this.file.setMenu(file_menu);
		// Cascade titles are registered but get no selection listener, so clicking one never
		// reaches call_event.
		this.addMenuItem(this.file, "file");
		 
		this.newz = new MenuItem(file_menu, SWT.PUSH);
		this.newz.setText("新規");
		// Without this listener a click on the item would never reach widgetSelected, and its do_
		// method would never be called.
		this.newz.addSelectionListener(this);
		this.addMenuItem(this.newz, "newz");
		 
		this.open = new MenuItem(file_menu, SWT.PUSH);
		// "CTRL+O" is only label text; this code sets no accelerator, so the label by itself binds
		// no key.
		this.open.setText("開く (O) CTRL+O");
		this.open.addSelectionListener(this);
		this.addMenuItem(this.open, "open");
		 
		this.edit = new MenuItem(file_menu, SWT.PUSH);
		this.edit.setText("変更");
		this.edit.addSelectionListener(this);
		this.addMenuItem(this.edit, "edit");
		 
		this.save = new MenuItem(file_menu, SWT.PUSH);
		this.save.setText("保存");
		this.save.addSelectionListener(this);
		this.addMenuItem(this.save, "save");
		 
		this.saveAs = new MenuItem(file_menu, SWT.PUSH);
		this.saveAs.setText("別名で保存");
		this.saveAs.addSelectionListener(this);
		this.addMenuItem(this.saveAs, "saveAs");
		
		// Separators are registered under a key like the other items but have no listener and no
		// dispatch branch.
		MenuItem separatemenu7 = new MenuItem(file_menu, SWT.SEPARATOR);
		this.addMenuItem(separatemenu7, "separatemenu7");
		 
		this.exit = new MenuItem(file_menu, SWT.PUSH);
		this.exit.setText("終了 (Q) CTRL+Q");
		this.exit.addSelectionListener(this);
		this.addMenuItem(this.exit, "exit");
		
//============================= Control Menu =============================
		Menu control_menu = new Menu(root_menu);
		this.control = new MenuItem(root_menu, SWT.CASCADE);
		this.control.setText("コントロール");
		this.control.setMenu(control_menu);
		this.addMenuItem(this.control, "control");
		 
		this.autoplay = new MenuItem(control_menu, SWT.PUSH);
		this.autoplay.setText("連続再生 (A) CTRL+A");
		this.autoplay.addSelectionListener(this);
		this.addMenuItem(this.autoplay, "autoplay");
		 
		this.play = new MenuItem(control_menu, SWT.PUSH);
		this.play.setText("再生 (F) CTRL+F");
		this.play.addSelectionListener(this);
		this.addMenuItem(this.play, "play");
		 
		this.stop = new MenuItem(control_menu, SWT.PUSH);
		this.stop.setText("停止");
		this.stop.addSelectionListener(this);
		this.addMenuItem(this.stop, "stop");
		
		MenuItem separatemenu13 = new MenuItem(control_menu, SWT.SEPARATOR);
		this.addMenuItem(separatemenu13, "separatemenu13");

		this.prev = new MenuItem(control_menu, SWT.PUSH);
		this.prev.setText("前へ");
		this.prev.addSelectionListener(this);
		this.addMenuItem(this.prev, "prev");
		 
		this.next = new MenuItem(control_menu, SWT.PUSH);
		this.next.setText("次へ");
		this.next.addSelectionListener(this);
		this.addMenuItem(this.next, "next");
		 
		this.first = new MenuItem(control_menu, SWT.PUSH);
		this.first.setText("最初へ");
		this.first.addSelectionListener(this);
		this.addMenuItem(this.first, "first");
		 
		this.last = new MenuItem(control_menu, SWT.PUSH);
		this.last.setText("最後へ");
		this.last.addSelectionListener(this);
		this.addMenuItem(this.last, "last");
		
//============================= Setting Menu =============================
		Menu set_menu = new Menu(root_menu);
		this.set = new MenuItem(root_menu, SWT.CASCADE);
		this.set.setText("設定");
		this.set.setMenu(set_menu);
		this.addMenuItem(this.set, "set");
		 
		// For a CHECK item, SWT flips the checked state before the selection event is sent. A do_
		// handler that reads the item's selection therefore sees the new state. This code never
		// sets an initial checked state.
		this.checkPlaySound = new MenuItem(set_menu, SWT.CHECK);
		this.checkPlaySound.setText("音声を再生する");
		this.checkPlaySound.addSelectionListener(this);
		this.addMenuItem(this.checkPlaySound, "checkPlaySound");
		 
		this.checkPlayFirstSub = new MenuItem(set_menu, SWT.CHECK);
		this.checkPlayFirstSub.setText("ファースト字幕を表示する");
		this.checkPlayFirstSub.addSelectionListener(this);
		this.addMenuItem(this.checkPlayFirstSub, "checkPlayFirstSub");
		 
		this.checkPlaySecondSub = new MenuItem(set_menu, SWT.CHECK);
		this.checkPlaySecondSub.setText("セカンド字幕を表示する");
		this.checkPlaySecondSub.addSelectionListener(this);
		this.addMenuItem(this.checkPlaySecondSub, "checkPlaySecondSub");
		
		MenuItem separatemenu22 = new MenuItem(set_menu, SWT.SEPARATOR);
		this.addMenuItem(separatemenu22, "separatemenu22");

		this.checkStartNew = new MenuItem(set_menu, SWT.CHECK);
		this.checkStartNew.setText("起動時に新規作成する");
		this.checkStartNew.addSelectionListener(this);
		this.addMenuItem(this.checkStartNew, "checkStartNew");
		
		this.checkRepeat = new MenuItem(set_menu, SWT.CHECK);
		this.checkRepeat.setText("繰り返し再生する");
		this.checkRepeat.addSelectionListener(this);
		this.addMenuItem(this.checkRepeat, "checkRepeat");
		
		this.checkReverse = new MenuItem(set_menu, SWT.CHECK);
		this.checkReverse.setText("逆方向へ再生する");
		this.checkReverse.addSelectionListener(this);
		this.addMenuItem(this.checkReverse, "checkReverse");
		
//============================= setting.waittime menu =============================
		Menu waittime_menu = new Menu(set_menu);
		// This cascade is created inside set_menu rather than root_menu, which makes the wait-time
		// choices a submenu of settings placed after the six check items.
		this.waittime = new MenuItem(set_menu, SWT.CASCADE);
		this.waittime.setText("待ち時間");
		this.waittime.setMenu(waittime_menu);
		this.addMenuItem(this.waittime, "waittime");
		 
		// Adjacent RADIO items in one SWT menu form a group: choosing one clears the one chosen
		// before. Both items then receive a selection event, so a do_w method can run for the item
		// being cleared as well as the one being chosen. No item starts selected here.
		this.w0 = new MenuItem(waittime_menu, SWT.RADIO);
		this.w0.setText(" 0秒");
		this.w0.addSelectionListener(this);
		this.addMenuItem(this.w0, "w0");
		 
		this.w1 = new MenuItem(waittime_menu, SWT.RADIO);
		this.w1.setText(" 1秒");
		this.w1.addSelectionListener(this);
		this.addMenuItem(this.w1, "w1");
		 
		this.w3 = new MenuItem(waittime_menu, SWT.RADIO);
		this.w3.setText(" 3秒");
		this.w3.addSelectionListener(this);
		this.addMenuItem(this.w3, "w3");
		 
		this.w10 = new MenuItem(waittime_menu, SWT.RADIO);
		this.w10.setText("10秒");
		this.w10.addSelectionListener(this);
		this.addMenuItem(this.w10, "w10");
		 
		this.w15 = new MenuItem(waittime_menu, SWT.RADIO);
		this.w15.setText("15秒");
		this.w15.addSelectionListener(this);
		this.addMenuItem(this.w15, "w15");
		 
		this.w30 = new MenuItem(waittime_menu, SWT.RADIO);
		this.w30.setText("30秒");
		this.w30.addSelectionListener(this);
		this.addMenuItem(this.w30, "w30");
		 
		this.w45 = new MenuItem(waittime_menu, SWT.RADIO);
		this.w45.setText("45秒");
		this.w45.addSelectionListener(this);
		this.addMenuItem(this.w45, "w45");
		 
		this.w60 = new MenuItem(waittime_menu, SWT.RADIO);
		this.w60.setText("60秒");
		this.w60.addSelectionListener(this);
		this.addMenuItem(this.w60, "w60");
		
//============================= setting.margintime menu =============================
		Menu margintime_menu = new Menu(set_menu);
		// Second nested submenu of settings. Its radio items form their own group, separate from
		// the wait-time ones, because they live in a different Menu.
		this.margintime = new MenuItem(set_menu, SWT.CASCADE);
		this.margintime.setText("再生拡張");
		this.margintime.setMenu(margintime_menu);
		this.addMenuItem(this.margintime, "margintime");
		 
		// Same radio-group rule as the wait-time items: a change fires events for both the cleared
		// and the newly chosen entry.
		this.m0 = new MenuItem(margintime_menu, SWT.RADIO);
		this.m0.setText("  0 秒");
		this.m0.addSelectionListener(this);
		this.addMenuItem(this.m0, "m0");
		 
		this.m1 = new MenuItem(margintime_menu, SWT.RADIO);
		this.m1.setText("0.1 秒");
		this.m1.addSelectionListener(this);
		this.addMenuItem(this.m1, "m1");
		 
		this.m1p5 = new MenuItem(margintime_menu, SWT.RADIO);
		this.m1p5.setText("0.15秒");
		this.m1p5.addSelectionListener(this);
		this.addMenuItem(this.m1p5, "m1p5");
		 
		this.m2 = new MenuItem(margintime_menu, SWT.RADIO);
		this.m2.setText("0.2 秒");
		this.m2.addSelectionListener(this);
		this.addMenuItem(this.m2, "m2");
		 
		this.m2p5 = new MenuItem(margintime_menu, SWT.RADIO);
		this.m2p5.setText("0.25秒");
		this.m2p5.addSelectionListener(this);
		this.addMenuItem(this.m2p5, "m2p5");
		 
		this.m3 = new MenuItem(margintime_menu, SWT.RADIO);
		this.m3.setText("0.3 秒");
		this.m3.addSelectionListener(this);
		this.addMenuItem(this.m3, "m3");
		 
		this.m4 = new MenuItem(margintime_menu, SWT.RADIO);
		this.m4.setText("0.4 秒");
		this.m4.addSelectionListener(this);
		this.addMenuItem(this.m4, "m4");
		 
		this.m5 = new MenuItem(margintime_menu, SWT.RADIO);
		this.m5.setText("0.5 秒");
		this.m5.addSelectionListener(this);
		this.addMenuItem(this.m5, "m5");
		 
		this.m10 = new MenuItem(margintime_menu, SWT.RADIO);
		this.m10.setText("1.0 秒");
		this.m10.addSelectionListener(this);
		this.addMenuItem(this.m10, "m10");

//============================= Export Menu =============================
		Menu export_menu = new Menu(root_menu);
		// The export cascade is created after settings and before help, so it sits between them on
		// the menu bar.
		this.export = new MenuItem(root_menu, SWT.CASCADE);
		this.export.setText("出力");
		this.export.setMenu(export_menu);
		this.addMenuItem(this.export, "export");
		
		this.export_audio = new MenuItem(export_menu, SWT.PUSH);
		this.export_audio.setText("音声を分割出力");
		this.export_audio.addSelectionListener(this);
		this.addMenuItem(this.export_audio, "export_audio");
		
//============================= About/HomePage Menu =============================
		Menu help_menu = new Menu(root_menu);
		// The help cascade is created last, so it is the rightmost entry on the menu bar.
		this.help = new MenuItem(root_menu, SWT.CASCADE);
		this.help.setText("ヘルプ");
		this.help.setMenu(help_menu);
		this.addMenuItem(this.help, "help");

		this.about = new MenuItem(help_menu, SWT.PUSH);
		this.about.setText("About SubPlayer");
		this.about.addSelectionListener(this);
		this.addMenuItem(this.about, "about");

		this.homepage = new MenuItem(help_menu, SWT.PUSH);
		this.homepage.setText("ホームページ");
		this.homepage.addSelectionListener(this);
		this.addMenuItem(this.homepage, "homepage");
		
	}

	/**
	 * Matches the event source with == against each item field and forwards that item's key. For
	 * example, clicking the item labelled 15 seconds matches w15 and calls call_event("w15"),
	 * which leads to do_w15. A source that matches no branch, such as a cascade or separator, is
	 * ignored without error.
	 */
	public void widgetSelected(SelectionEvent e) {
		Object target = e.getSource();
		// A null source cannot match any field, so it is rejected with an unchecked exception
		// rather than silently ignored.
		if (target == null) {
			throw new RuntimeException("selected target is null");
		}
		if (target == this.newz) {
			this.call_event("newz");
		} else if (target == this.open) {
			this.call_event("open");
		} else if (target == this.edit) {
			this.call_event("edit");
		} else if (target == this.save) {
			this.call_event("save");
		} else if (target == this.saveAs) {
			this.call_event("saveAs");
		} else if (target == this.exit) {
			this.call_event("exit");
		} else if (target == this.autoplay) {
			this.call_event("autoplay");
		} else if (target == this.play) {
			this.call_event("play");
		} else if (target == this.stop) {
			this.call_event("stop");
		} else if (target == this.prev) {
			this.call_event("prev");
		} else if (target == this.next) {
			this.call_event("next");
		} else if (target == this.first) {
			this.call_event("first");
		} else if (target == this.last) {
			this.call_event("last");
		} else if (target == this.checkPlaySound) {
			this.call_event("checkPlaySound");
		} else if (target == this.checkPlayFirstSub) {
			this.call_event("checkPlayFirstSub");
		} else if (target == this.checkPlaySecondSub) {
			this.call_event("checkPlaySecondSub");
		} else if (target == this.checkStartNew) {
			this.call_event("checkStartNew");
		} else if (target == this.checkRepeat) {
			this.call_event("checkRepeat");
		} else if (target == this.checkReverse) {
			this.call_event("checkReverse");
		} else if (target == this.w0) {
			this.call_event("w0");
		} else if (target == this.w1) {
			this.call_event("w1");
		} else if (target == this.w3) {
			this.call_event("w3");
		} else if (target == this.w10) {
			this.call_event("w10");
		} else if (target == this.w15) {
			this.call_event("w15");
		} else if (target == this.w30) {
			this.call_event("w30");
		} else if (target == this.w45) {
			this.call_event("w45");
		} else if (target == this.w60) {
			this.call_event("w60");
		} else if (target == this.m0) {
			this.call_event("m0");
		} else if (target == this.m1) {
			this.call_event("m1");
		} else if (target == this.m1p5) {
			this.call_event("m1p5");
		} else if (target == this.m2) {
			this.call_event("m2");
		} else if (target == this.m2p5) {
			this.call_event("m2p5");
		} else if (target == this.m3) {
			this.call_event("m3");
		} else if (target == this.m4) {
			this.call_event("m4");
		} else if (target == this.m5) {
			this.call_event("m5");
		} else if (target == this.m10) {
			this.call_event("m10");
		} else if (target == this.about) {
			this.call_event("about");
		} else if (target == this.homepage) {
			this.call_event("homepage");
		} else if (target == this.export_audio) {
			// export_audio is checked last even though its menu comes before help. Branch order
			// does not matter, because identity matches at most one field.
			this.call_event("export_audio");
		}

	}

	/**
	 * Menu items are handled only through widgetSelected; default-selection events are accepted
	 * and ignored.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	/**
	 * Turns a key into a method call on the execute object. For example, key "open" becomes the
	 * method name "do_open", invoked with this menu as its only argument. The target therefore
	 * needs a public method of that name whose parameter type can accept a SubMainMenu.
	 */
	public void call_event(String keyName) {
		Object object = this.getExecuteObject();
		try {
			// MethodUtils.invokeMethod chooses a method by name and by parameter types compatible
			// with the argument's runtime class, so a do_ method declared with a supertype
			// parameter also matches.
			MethodUtils.invokeMethod(object, "do_" + keyName, this);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (InvocationTargetException e1) {
			e1.printStackTrace();
		}
	}
}
