/*
 * Builds the main window's menu bar with File, Control, Settings, Export and Help menus, and turns
 * each menu choice into a call on a handler object. The constructor creates the items and passes
 * each one, with a key name, to the inherited addMenuItem. It also makes this object the listener
 * for every push, check and radio item. When an item fires, widgetSelected matches the event
 * source by identity against the fields and calls call_event with that item's key. call_event then
 * reflectively invokes a method named do_ plus the key on the object returned by getExecuteObject,
 * passing this menu.
 */
package org.fensafen.xucker.subplayer;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.MethodUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.fensafen.xucker.commons.swt.ui.MenuItemContainerImp;

/**
 * The class is its own SelectionListener, so one widgetSelected serves every item. The
 * MenuItemContainerImp superclass supplies addMenuItem and getExecuteObject.
 */
public class SubMainMenu extends MenuItemContainerImp 
implements SelectionListener {
	/**
	 * Items are kept as fields so widgetSelected can match an event source by identity. Each field
	 * name equals the key string given to addMenuItem and later to call_event, which yields the
	 * handler name do_<field>.
	 */
	private MenuItem file;
	private MenuItem newz;
	private MenuItem open;
	private MenuItem edit;
	private MenuItem save;
	private MenuItem saveAs;
	private MenuItem exit;
	private MenuItem control;
	private MenuItem autoplay;
	private MenuItem play;
	private MenuItem stop;
	private MenuItem prev;
	private MenuItem next;
	private MenuItem first;
	private MenuItem last;
	private MenuItem set;
	private MenuItem checkPlaySound;
	private MenuItem checkPlayFirstSub;
	private MenuItem checkPlaySecondSub;
	private MenuItem checkStartNew;
	private MenuItem checkRepeat;
	private MenuItem checkReverse; // 逆方向へ再生する
	private MenuItem waittime;
	/**
	 * Wait-time radio choices; the number in each name matches the seconds in its label, so w15 is
	 * labeled 15秒.
	 */
	private MenuItem w0;
	private MenuItem w1;
	private MenuItem w3;
	private MenuItem w10;
	private MenuItem w15;
	private MenuItem w30;
	private MenuItem w45;
	private MenuItem w60;
	private MenuItem margintime;
	private MenuItem m0; //0.0s.
	private MenuItem m1; //0.1s.
	private MenuItem m1p5; //0.15s.
	private MenuItem m2; //0.2s.
	private MenuItem m2p5; //0.25s.
	private MenuItem m3; //0.3s.
	private MenuItem m4; //0.4s.
	private MenuItem m5; //0.5s.
	private MenuItem m10; //1.0s.
	private MenuItem help;
	private MenuItem about;
	private MenuItem homepage;
	private MenuItem export;
	private MenuItem export_audio;

	/**
	 * Needs a live Shell. The bar is attached to the parent before any item exists, and SWT shows
	 * items in each menu in creation order, so moving a block here reorders the visible menu.
	 */
	public SubMainMenu(Shell parent) {
		//メインメニュー
		Menu root_menu = new Menu(parent, SWT.BAR);
		parent.setMenuBar(root_menu);
		//ファイルメニュー
		Menu file_menu = new Menu(root_menu);
		// Each top-level entry is a CASCADE item on the bar, bound with setMenu to a dropdown Menu
		// created just before it. Cascades get no listener because they only open their dropdown.
		this.file = new MenuItem(root_menu, SWT.CASCADE);
		file.setText("ファイル");
		file.setMenu(file_menu);
    	addMenuItem(this.file, "file");
		newz = new MenuItem(file_menu, SWT.PUSH);
		newz.setText("新規");
		newz.addSelectionListener(this);
    	addMenuItem(this.newz, "newz");
		open = new MenuItem(file_menu, SWT.PUSH);
		open.setText("開く (O) CTRL+O");
		open.addSelectionListener(this);
    	addMenuItem(this.open, "open");
		edit = new MenuItem(file_menu, SWT.PUSH);
		edit.setText("変更");
		edit.addSelectionListener(this);
    	addMenuItem(this.edit, "edit");
		save = new MenuItem(file_menu, SWT.PUSH);
		save.setText("保存");
		save.addSelectionListener(this);
    	addMenuItem(this.save, "save");
		saveAs = new MenuItem(file_menu, SWT.PUSH);
		saveAs.setText("別名で保存");
		saveAs.addSelectionListener(this);
    	addMenuItem(this.saveAs, "saveAs");
		// Separators are registered under a key but get no listener, so they never reach
		// widgetSelected.
		MenuItem separatemenu7 = new MenuItem(file_menu, SWT.SEPARATOR);
    	addMenuItem(separatemenu7, "separatemenu7");
		exit = new MenuItem(file_menu, SWT.PUSH);
		exit.setText("終了 (Q) CTRL+Q");
		exit.addSelectionListener(this);
    	addMenuItem(this.exit, "exit");
		//コントロールメニュー
		Menu control_menu = new Menu(root_menu);
		this.control = new MenuItem(root_menu, SWT.CASCADE);
		control.setText("コントロール");
		control.setMenu(control_menu);
    	addMenuItem(this.control, "control");
		autoplay = new MenuItem(control_menu, SWT.PUSH);
		autoplay.setText("連続再生 (A) CTRL+A");
		autoplay.addSelectionListener(this);
    	addMenuItem(this.autoplay, "autoplay");
		play = new MenuItem(control_menu, SWT.PUSH);
		play.setText("再生 (F) CTRL+F");
		play.addSelectionListener(this);
    	addMenuItem(this.play, "play");
		stop = new MenuItem(control_menu, SWT.PUSH);
		stop.setText("停止");
		stop.addSelectionListener(this);
    	addMenuItem(this.stop, "stop");
		MenuItem separatemenu13 = new MenuItem(control_menu, SWT.SEPARATOR);
    	addMenuItem(separatemenu13, "separatemenu13");
		prev = new MenuItem(control_menu, SWT.PUSH);
		prev.setText("前へ");
		prev.addSelectionListener(this);
    	addMenuItem(this.prev, "prev");
		next = new MenuItem(control_menu, SWT.PUSH);
		next.setText("次へ");
		next.addSelectionListener(this);
    	addMenuItem(this.next, "next");
		first = new MenuItem(control_menu, SWT.PUSH);
		first.setText("最初へ");
		first.addSelectionListener(this);
    	addMenuItem(this.first, "first");
		last = new MenuItem(control_menu, SWT.PUSH);
		last.setText("最後へ");
		last.addSelectionListener(this);
    	addMenuItem(this.last, "last");
		
		//設定メニュー
		Menu set_menu = new Menu(root_menu);
		this.set = new MenuItem(root_menu, SWT.CASCADE);
		set.setText("設定");
		set.setMenu(set_menu);
    	addMenuItem(this.set, "set");
		// SWT flips a CHECK item's checked state itself before notifying the listener. The handler
		// call carries only this menu, not the new state.
		checkPlaySound = new MenuItem(set_menu, SWT.CHECK);
		checkPlaySound.setText("音声を再生する");
		checkPlaySound.addSelectionListener(this);
    	addMenuItem(this.checkPlaySound, "checkPlaySound");
		checkPlayFirstSub = new MenuItem(set_menu, SWT.CHECK);
		checkPlayFirstSub.setText("ファースト字幕を表示する");
		checkPlayFirstSub.addSelectionListener(this);
    	addMenuItem(this.checkPlayFirstSub, "checkPlayFirstSub");
		checkPlaySecondSub = new MenuItem(set_menu, SWT.CHECK);
		checkPlaySecondSub.setText("セカンド字幕を表示する");
		checkPlaySecondSub.addSelectionListener(this);
    	addMenuItem(this.checkPlaySecondSub, "checkPlaySecondSub");
		MenuItem separatemenu22 = new MenuItem(set_menu, SWT.SEPARATOR);
    	addMenuItem(separatemenu22, "separatemenu22");
		checkStartNew = new MenuItem(set_menu, SWT.CHECK);
		checkStartNew.setText("起動時に新規作成する");
		checkStartNew.addSelectionListener(this);
    	addMenuItem(this.checkStartNew, "checkStartNew");
		checkRepeat = new MenuItem(set_menu, SWT.CHECK);
		checkRepeat.setText("繰り返し再生する");
		checkRepeat.addSelectionListener(this);
    	addMenuItem(this.checkRepeat, "checkRepeat");

		checkReverse = new MenuItem(set_menu, SWT.CHECK);
		checkReverse.setText("逆方向へ再生する");
		checkReverse.addSelectionListener(this);
    	addMenuItem(this.checkReverse, "checkReverse");
    	//waittimeメニュー
		Menu waittime_menu = new Menu(set_menu);
		// This submenu is nested inside the Settings menu, and because it is created after
		// checkReverse it appears below that item.
		this.waittime= new MenuItem(set_menu, SWT.CASCADE);
		waittime.setText("待ち時間");
		waittime.setMenu(waittime_menu);
    	addMenuItem(this.waittime, "waittime");
		// RADIO items in the same Menu form one group in which SWT keeps a single item selected.
		// SWT also notifies the item losing its selection, so switching from w0 to w3 can reach
		// both do_w0 and do_w3.
		w0 = new MenuItem(waittime_menu, SWT.RADIO);
		w0.setText(" 0秒");
		w0.addSelectionListener(this);
    	addMenuItem(this.w0, "w0");
		w1 = new MenuItem(waittime_menu, SWT.RADIO);
		w1.setText(" 1秒");
		w1.addSelectionListener(this);
    	addMenuItem(this.w1, "w1");
		w3 = new MenuItem(waittime_menu, SWT.RADIO);
		w3.setText(" 3秒");
		w3.addSelectionListener(this);
    	addMenuItem(this.w3, "w3");
		w10 = new MenuItem(waittime_menu, SWT.RADIO);
		w10.setText("10秒");
		w10.addSelectionListener(this);
    	addMenuItem(this.w10, "w10");
		w15 = new MenuItem(waittime_menu, SWT.RADIO);
		w15.setText("15秒");
		w15.addSelectionListener(this);
    	addMenuItem(this.w15, "w15");
		w30 = new MenuItem(waittime_menu, SWT.RADIO);
		w30.setText("30秒");
		w30.addSelectionListener(this);
    	addMenuItem(this.w30, "w30");
		w45 = new MenuItem(waittime_menu, SWT.RADIO);
		w45.setText("45秒");
		w45.addSelectionListener(this);
    	addMenuItem(this.w45, "w45");
		w60 = new MenuItem(waittime_menu, SWT.RADIO);
		w60.setText("60秒");
		w60.addSelectionListener(this);
    	addMenuItem(this.w60, "w60");
    	//margintimeメニュー
		Menu margintime_menu = new Menu(set_menu);
		this.margintime= new MenuItem(set_menu, SWT.CASCADE);
		margintime.setText("再生拡張");
		margintime.setMenu(margintime_menu);
    	addMenuItem(this.margintime, "margintime");
		// These radio items form a group separate from the wait-time choices because they live in
		// a different Menu.
		m0 = new MenuItem(margintime_menu, SWT.RADIO);
		m0.setText("  0 秒");
		m0.addSelectionListener(this);
    	addMenuItem(this.m0, "m0");
		m1 = new MenuItem(margintime_menu, SWT.RADIO);
		m1.setText("0.1 秒");
		m1.addSelectionListener(this);
    	addMenuItem(this.m1, "m1");
		m1p5 = new MenuItem(margintime_menu, SWT.RADIO);
		m1p5.setText("0.15秒");
		m1p5.addSelectionListener(this);
    	addMenuItem(this.m1p5, "m1p5");
		m2 = new MenuItem(margintime_menu, SWT.RADIO);
		m2.setText("0.2 秒");
		m2.addSelectionListener(this);
    	addMenuItem(this.m2, "m2");
		m2p5 = new MenuItem(margintime_menu, SWT.RADIO);
		m2p5.setText("0.25秒");
		m2p5.addSelectionListener(this);
    	addMenuItem(this.m2p5, "m2p5");
		m3 = new MenuItem(margintime_menu, SWT.RADIO);
		m3.setText("0.3 秒");
		m3.addSelectionListener(this);
    	addMenuItem(this.m3, "m3");
		m4 = new MenuItem(margintime_menu, SWT.RADIO);
		m4.setText("0.4 秒");
		m4.addSelectionListener(this);
    	addMenuItem(this.m4, "m4");
		m5 = new MenuItem(margintime_menu, SWT.RADIO);
		m5.setText("0.5 秒");
		m5.addSelectionListener(this);
    	addMenuItem(this.m5, "m5");
		m10 = new MenuItem(margintime_menu, SWT.RADIO);
		m10.setText("1.0 秒");
		m10.addSelectionListener(this);
    	addMenuItem(this.m10, "m10");
		//出力メニュー
		Menu export_menu = new Menu(root_menu);
		this.export = new MenuItem(root_menu, SWT.CASCADE);
		export.setText("出力");
		export.setMenu(export_menu);
    	addMenuItem(this.export, "export");
		export_audio = new MenuItem(export_menu, SWT.PUSH);
		export_audio.setText("音声を分割出力");
		export_audio.addSelectionListener(this);
    	addMenuItem(this.export_audio, "export_audio");
		//ヘルプメニュー
		Menu help_menu = new Menu(root_menu);
		this.help = new MenuItem(root_menu, SWT.CASCADE);
		help.setText("ヘルプ");
		help.setMenu(help_menu);
    	addMenuItem(this.help, "help");
		about = new MenuItem(help_menu, SWT.PUSH);
		about.setText("About SubPlayer");
		about.addSelectionListener(this);
    	addMenuItem(this.about, "about");
		homepage = new MenuItem(help_menu, SWT.PUSH);
		homepage.setText("ホームページ");
		homepage.addSelectionListener(this);
    	addMenuItem(this.homepage, "homepage");
	}
	//SelectionListener
	public void widgetSelected(SelectionEvent event) {
		// The source is the MenuItem that fired. The comparisons below use ==, so only the exact
		// instances stored in the fields match.
		Object target = event.getSource();
		// A null source is treated as an error and thrown, rather than being ignored like an
		// unmatched item.
		if(target == null)
			throw new RuntimeException("selected target is null");

		// Each branch passes the same key used at registration. For example, choosing 停止 gives
		// target == stop, so call_event("stop") runs. Adding an item means adding a branch here as
		// well, because an unlisted source falls through with no call.
		if(target == newz) {
			call_event("newz");
		} else
		if(target == open) {
			call_event("open");
		} else
		if(target == edit) {
			call_event("edit");
		} else
		if(target == save) {
			call_event("save");
		} else
		if(target == saveAs) {
			call_event("saveAs");
		} else
		if(target == exit) {
			call_event("exit");
		} else
		if(target == autoplay) {
			call_event("autoplay");
		} else
		if(target == play) {
			call_event("play");
		} else
		if(target == stop) {
			call_event("stop");
		} else
		if(target == prev) {
			call_event("prev");
		} else
		if(target == next) {
			call_event("next");
		} else
		if(target == first) {
			call_event("first");
		} else
		if(target == last) {
			call_event("last");
		} else
		if(target == checkPlaySound) {
			call_event("checkPlaySound");
		} else
		if(target == checkPlayFirstSub) {
			call_event("checkPlayFirstSub");
		} else
		if(target == checkPlaySecondSub) {
			call_event("checkPlaySecondSub");
		} else
		if(target == checkStartNew) {
			call_event("checkStartNew");
		} else
		if(target == checkRepeat) {
			call_event("checkRepeat");
		} else
		if(target == checkReverse) {
			call_event("checkReverse");
		} else
		if(target == w0) {
			call_event("w0");
		} else
		if(target == w1) {
			call_event("w1");
		} else
		if(target == w3) {
			call_event("w3");
		} else
		if(target == w10) {
			call_event("w10");
		} else
		if(target == w15) {
			call_event("w15");
		} else
		if(target == w30) {
			call_event("w30");
		} else
		if(target == w45) {
			call_event("w45");
		} else
		if(target == w60) {
			call_event("w60");
		} else
		if(target == m0) {
			call_event("m0");
		} else
		if(target == m1) {
			call_event("m1");
		} else
		if(target == m1p5) {
			call_event("m1p5");
		} else
		if(target == m2) {
			call_event("m2");
		} else
		if(target == m2p5) {
			call_event("m2p5");
		} else
		if(target == m3) {
			call_event("m3");
		} else
		if(target == m4) {
			call_event("m4");
		} else
		if(target == m5) {
			call_event("m5");
		} else
		if(target == m10) {
			call_event("m10");
		} else
		if(target == about) {
			call_event("about");
		} else
		if(target == homepage) {
			call_event("homepage");
		} else
		if(target == export_audio) {
			call_event("export_audio");
		}
	}
	/**
	 * Default selection is ignored; every menu action goes through widgetSelected.
	 */
	public void widgetDefaultSelected(SelectionEvent event) {
	}
	
	/**
	 * This method is public, so other code can trigger a handler by key without a menu event.
	 * MethodUtils looks for an accessible method named do_<key> on the execute object whose
	 * parameter accepts this SubMainMenu, so key open reaches do_open(SubMainMenu).
	 */
	public void call_event(String keyName) {
		Object object = getExecuteObject();
		try {
			// The handler gets this menu as its only argument. An exception thrown inside the
			// handler arrives wrapped as InvocationTargetException.
			MethodUtils.invokeMethod(object, "do_" +  keyName, this);
		} catch (NoSuchMethodException e) {
			// All three failures are printed and swallowed, and nothing is rethrown to SWT. A
			// misspelled key or a missing handler therefore shows only as a stack trace in the
			// console.
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
}
