package org.fensafen.xucker.commons.swt.series;

import java.util.Hashtable;
import java.util.Map;

import org.eclipse.swt.graphics.Color;

/**
 * One row of a result table: a value for each column name, and the row's text color (null for
 * the default).
 */
public class ResultData {
	private Map values = new Hashtable();

	private Color color;

	public void setValue(String key, String value) {
		values.put(key, value);
	}

	public String getValue(String key) {
		return (String) values.get(key);
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}
}
