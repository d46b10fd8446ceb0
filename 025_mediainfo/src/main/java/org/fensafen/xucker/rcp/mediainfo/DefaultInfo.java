/*
 * Holds one named section of key/value data in which a key can collect several values, kept as
 * ValueList entries in the order keys were first added. Each reader and addValue copy the list to
 * an array inside synchronized(this), then search that copy by exact key name, so every lookup is
 * a linear scan. toString walks getKeys and getValues and prints one line per key.
 */
package org.fensafen.xucker.rcp.mediainfo;

import java.util.ArrayList;
import java.util.List;

public class DefaultInfo implements Info {
	private String name;
	private List valueList = new ArrayList();
	
	/**
	 * True for a number of digits and points, such as "44100" or "44.1"; false for "".
	 */
	protected boolean isDigitValue(String value){
		// An empty string is rejected first, so "" never counts as numeric. After that only digits
		// and '.' are allowed, so "44.1" passes and "44 kHz" fails at the space.
		if(value.length() == 0){ return false; }
		for (int cnt = 0; cnt < value.length(); cnt++) {
			if(!Character.isDigit(value.charAt(cnt)) && '.' != value.charAt(cnt)){ return false; }
		}
		return true;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getValue(String key) {
		ValueList[] list = null;
		synchronized (this) {
			// Copying under the lock gives the loop a fixed snapshot. addValue creates an entry
			// only for a name not yet present, so the first match is the only one.
			list = (ValueList[]) this.valueList.toArray(new ValueList[this.valueList.size()]);
		}
		for (int cnt = 0; cnt < list.length; cnt++) {
			if(list[cnt].getName().equals(key)){
				return list[cnt].getValue();
			}
		}
		return null;
	}

	public String[] getValues(String key) {
		ValueList[] list = null;
		synchronized (this) {
			list = (ValueList[]) this.valueList.toArray(new ValueList[this.valueList.size()]);
		}
		for (int cnt = 0; cnt < list.length; cnt++) {
			if(list[cnt].getName().equals(key)){
				return list[cnt].getValues();
			}
		}
		return null;
	}

	public String[] getKeys() {
		ValueList[] list = null;
		synchronized (this) {
			list = (ValueList[]) this.valueList.toArray(new ValueList[this.valueList.size()]);
		}
		String[] result = new String[list.length];
		for (int cnt = 0; cnt < result.length; cnt++) {
			result[cnt] = list[cnt].getName();
		}
		return result;
	}

	public void addValue(String key, String value) {
		ValueList listItem = null;
		ValueList[] list = null;
		synchronized (this) {
			list = (ValueList[]) this.valueList.toArray(new ValueList[this.valueList.size()]);
		}
		for (int cnt = 0; cnt < list.length; cnt++) {
			if(list[cnt].getName().equals(key)){
				listItem = list[cnt];
				break;
			}
		}
		// A repeated key goes to its existing entry rather than a second entry with the same name,
		// so getKeys lists each key once.
		if(listItem != null){
			listItem.addValue(value);
		}else{
			ValueList item = new ValueList(key);
			item.addValue(value);
			this.valueList.add(item);
		}
	}

	public String toString(){
		StringBuffer result = new StringBuffer();
		String[] keys = getKeys();
		for (int cnt = 0; cnt < keys.length; cnt++) {
			result.append(keys[cnt] + " = ");
			String[] values = getValues(keys[cnt]);
			for (int cnt2 = 0; cnt2 < values.length; cnt2++) {
				result.append(values[cnt2] + ";");
			}
			result.append(System.getProperty("line.separator"));
		}
		return result.toString();
	}

}
