package org.fensafen.xucker.template.dataType;

import java.util.Hashtable;

import org.fensafen.xucker.template.TemplateData;
import org.fensafen.xucker.template.TemplateUtil;

/**
 * CSVテンプレートデータクラス
 * CSV File をTemplateDataに変換するクラスです。
 * 一番外側ではリターンコードごとにハッシュを組み、リターンコードを区切りとして出力します。
 * ハッシュのキーとしてコンマ区切りの出力結果と同じ数の名前を付与することができます。
 * <blockquote><table><th><td>クラス変数</td><td>説明</td></th>
 * <tr><td>keyNames[]</td><td>コンマ区切りのトークンにつけるキー名</td></tr>
 * <tr><td>returnCode</td><td>リターンコードを表す文字</td></tr>
 * </table></blockquote>
 *
 * ex)<br>
 * <i>String template = "${name}-${tel}";<br>
 * String data = "Yamada,0123\nSuzuki,0456";<br>
 * CSVTemplateData csvData = new CSVTemplateData();<br>
 * csvData.setCSV(data);<br>
 * csvData.setKeyNames({"name","tel"});</i><br>
 * というように指定すると<br>
 * <i>Yamada-0123<br>
 * Suzuki-0456</i><br>
 * のように返します。
 *
 */
public class CSVTemplateData implements TemplateData
{
	private String CSV = "";
	private String returnCode = "\n";
	private String [] keyNames;


	/* (非 Javadoc)
	 * @see org.fensafen.xucker.template.TemplateData#getDocument(java.lang.String)
	 */
	public String getDocument(String baseString)
	{
		StringBuffer retBuffer = new StringBuffer();

		//行ごとの配列
		String [] line = splitReturn(getCSV());
		//行ごとのループ
		for( int i=0 ; i < line.length ; i++ )
		{
			//ハッシュを作成
			Hashtable hash = csvToHash(line[i] , getKeyNames() );

			//式を置き換え たす
			retBuffer.append(TemplateUtil.repFormWord(baseString , hash));
			//リターンコードを追加
			retBuffer.append(getReturnCode());
		}
		// A return code follows every line, the last one too. "1,2,3\n4,5,6" with keys a,b,c and
		// "${a}-${b}-${c}" gives "1-2-3\n4-5-6\n".
		return retBuffer.toString();
	}

	/**
	 * @param csv
	 * @param keys
	 * @return
	 */
	public Hashtable csvToHash(String csv, String[] keys)
	{
		//配列化

		String [] csvStr = splitComma(csv);

		//ハッシュ結果
		Hashtable hash = new Hashtable();

		//nullの場合元の数字をキーとして返す
		if( keys == null )
		{
			// Without key names, the keys are the 1-based positions as strings. "x,y" gives "1"=x
			// and "2"=y.
			for( int i = 0 ; i < csvStr.length ; i++ )
			{
				String value = doMeta(csvStr[i]);
				hash.put( (i+1)+"", value);
			}
		}
		//キーが付与されている場合
		else
		{
			// The key names, not the values, set the entry count. With keys a,b,c, "1,2" gives
			// c="" and "1,2,3,4" drops the 4.
			for( int i = 0 ; i < keys.length ; i++ )
			{
				//キーの数 > 値の数 の場合 空文字
				String value = "";

				//値がある場合のみ
				if( i < csvStr.length )
				{
					value = doMeta(csvStr[i]);
				}
				// Hashtable refuses a null key, so a null entry in keyNames throws
				// NullPointerException. A repeated name keeps the later value.
				hash.put( keys[i] , value );
			}
		}

		return hash;
	}

	/**
	 * Hashのキーと値を置換します。基本immplement Classで実装してください
	 * @param str
	 * @return
	 */
	public String doMeta(String str) {
		// Hook for subclasses, applied to every value before it is stored. By default the value
		// passes through unchanged.
		return str;
	}

	/**
	 * コンマ区切りをします
	 * @param line "," 区切りの1行のテキスト
	 * @return stringの配列
	 */
	public String [] splitComma(String line)
	{
		String[] ret = TemplateUtil.split("," , line);

		return ret;
	}

	/**
	 * リターンコードで区切りをします
	 * @param lines 複数行の文字列
	 * @return stringの配列
	 */
	public String [] splitReturn(String lines)
	{
		// The same return code splits the input and ends each output line, so setReturnCode
		// changes both.
		String [] ret = TemplateUtil.split( getReturnCode() , lines );

		return ret;
	}


	public String getCSV() {
		return CSV;
	}

	public void setCSV(String CSV) {
		this.CSV = CSV;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public String[] getKeyNames() {
		return keyNames;
	}

	public void setKeyNames(String[] keyNames) {
		this.keyNames = keyNames;
	}

}
