package org.fensafen.xucker.commons.util;

/**
 * Settings of an application, kept as string keys and values. get returns null for a key that is
 * neither loaded nor set.
 */
public interface ApplicationProperties {

	public String get(String key);

	public void set(String key, String value);

	public boolean getBoolean(String key);

	public void setBoolean(String key, boolean value);

	public void load();

	public void save();
}
