package org.fensafen.xucker.rcp.mediainfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One key of an Info section with every value given under it, in order.
 */
public class ValueList {
	private String name;
	private List values = new ArrayList();

	public ValueList(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * The first value.
	 */
	public String getValue() {
		return (String) values.get(0);
	}

	public String[] getValues() {
		return (String[]) values.toArray(new String[values.size()]);
	}

	public void addValue(String value) {
		values.add(value);
	}
}
