/*
 * Contract for a named section of string keys, each mapped to one or more string values.
 */
package org.fensafen.xucker.rcp.mediainfo;

public interface Info {
	public String getName();
	public void setName(String name);
	public String getValue(String key);
	public String[] getValues(String key);
	public String[] getKeys();
	public void addValue(String key, String value);
}
