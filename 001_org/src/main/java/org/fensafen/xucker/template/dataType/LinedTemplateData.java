/*
 * Fills a template once per line of a text stream, producing one block for each accepted line.
 * getDocument wraps the stream in a reader using the platform default charset and reads it to its
 * end without closing it. For each line that isValidString accepts, it puts the line under the key
 * name and appends the filled template plus the return code. The stream must be set before
 * getDocument is called.
 */
package org.fensafen.xucker.template.dataType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import org.fensafen.xucker.template.TemplateData;
import org.fensafen.xucker.template.TemplateUtil;

public class LinedTemplateData implements TemplateData
{
	private InputStream inputStream;
	private String keyName="DATA";
	/**
	 * Used only as the separator written after each filled block; input lines are split by
	 * BufferedReader.readLine, which strips \n, \r or \r\n by itself.
	 */
	private String returnCode="\n";

	/**
	 * コンストラクタ
	 */
	public LinedTemplateData()
	{
		super();
	}

	public LinedTemplateData(InputStream stream)
	{
		this();
		setInputStream(stream);
	}
	public LinedTemplateData(InputStream stream,String keyName)
	{
		this(stream);
		setKeyName(keyName);
	}

	/**
	 *  {@link org.fensafen.xucker.template.TemplateData#getDocument(java.lang.String)} メソッド・コメント。
	 */
	public String getDocument(String baseString)
	{
		StringBuffer retBuffer=new StringBuffer();
		
		//文字列の置き換えようハッシュ
		Hashtable hash=new Hashtable();
		
		String keyName=getKeyName();
		
		try
		{
			//一行ずつ読み込む
			InputStreamReader reader = new InputStreamReader(getInputStream());
			BufferedReader bReader = new BufferedReader(reader);
			
			String line=null;
			while( (line=bReader.readLine()) != null )
			{
				//正当性チェック
				if( isValidString(line) )
				{
					// One table is reused and the same key is overwritten, so each block sees only
					// the current line.
					hash.put(keyName,line);
					
					//セットする
					retBuffer.append(TemplateUtil.repFormWord(baseString,hash));
					retBuffer.append(getReturnCode());
				}
			}
		}
		catch(IOException e)
		{
			// Read errors are printed and rethrown unchecked, so a partial text is never returned.
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
		return retBuffer.toString();
	}

	/**
	 * valid String?
	 * @param line
	 * @return
	 */
	public boolean isValidString(String line)
	{
		// The default keeps every line, empty ones included; a subclass overrides this to drop
		// lines.
		return true;
	}

	/**
	 * @return InputStream
	 */
	public InputStream getInputStream() {
		return inputStream;
	}

	/**
	 * @param stream InputStream
	 */
	public void setInputStream(InputStream stream) {
		inputStream = stream;
	}

	/**
	 * @return 変数名
	 */
	public String getKeyName() {
		return keyName;
	}

	/**
	 * @param name 変数名
	 */
	public void setKeyName(String name) {
		keyName = name;
	}

	/**
	 * @return リターンコード
	 */
	public String getReturnCode() {
		return returnCode;
	}

	/**
	 * @param code リターンコード
	 */
	public void setReturnCode(String code) {
		returnCode = code;
	}

}
