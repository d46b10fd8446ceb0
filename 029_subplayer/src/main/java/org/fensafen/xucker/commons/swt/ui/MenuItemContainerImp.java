package org.fensafen.xucker.commons.swt.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.MenuItem;

/**
 * Keeps a menu's items by key, and the object whose do_ methods the menu calls.
 */
public class MenuItemContainerImp {
	private Map menuItems = new HashMap();
	private Object executeObject;

	public void addMenuItem(MenuItem item, String key) {
		menuItems.put(key, item);
	}

	public MenuItem getMenuItem(String key) {
		return (MenuItem) menuItems.get(key);
	}

	public Object getExecuteObject() {
		return executeObject;
	}

	public void setExecuteObject(Object executeObject) {
		this.executeObject = executeObject;
	}
}
