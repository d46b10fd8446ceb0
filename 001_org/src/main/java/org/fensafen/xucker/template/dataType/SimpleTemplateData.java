package org.fensafen.xucker.template.dataType;

import java.util.Hashtable;

import org.fensafen.xucker.template.TemplateData;
import org.fensafen.xucker.template.TemplateUtil;

/**
 * One value for the key "DATA": with "hello", "abc ${DATA} efg" becomes
 * "abc hello efg".
 */
public class SimpleTemplateData implements TemplateData
{
	private String keyName = "DATA";
	private String data;

	public SimpleTemplateData(String data)
	{
		this.data = data;
	}

	public String getDocument(String baseString)
	{
		Hashtable hash = new Hashtable();
		hash.put(keyName, data);
		return TemplateUtil.repFormWord(baseString, hash);
	}
}
