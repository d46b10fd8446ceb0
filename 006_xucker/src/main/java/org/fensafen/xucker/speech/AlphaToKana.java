/*
 * Turns Latin letters and the hyphen into katakana readings for speech. A lookup map is built once
 * from a fixed table, and toKane replaces each mapped character with its reading followed by a
 * space, copying every other character unchanged.
 */
package org.fensafen.xucker.speech;

import java.util.HashMap;

public class AlphaToKana {
	
	/**
	 * Upper- and lower-case forms of a letter map to the same reading.
	 */
	private static String[][] values={	
			{"a","エイ"},{"b","ビー"},{"c","シー"},{"d","ディー"},{"e","イー"},{"f","エフ"},{"g","ジー"},
			{"h","エイチ"},{"i","アイ"},{"j","ジェイ"},{"k","ケー"},{"l","エル"},{"m","エム"},
			{"n","エヌ"},{"o","オー"},{"p","ピー"},{"q","キュー"},{"r","アール"},{"s","エス"},
			{"t","ティー"},{"u","ユー"},{"v","ブイ"},{"w","ダブリュ"},{"x","エックス"},{"y","ワイ"},
			{"z","ゼット"},
			{"A","エイ"},{"B","ビー"},{"C","シー"},{"D","ディー"},{"E","イー"},{"F","エフ"},{"G","ジー"},
			{"H","エイチ"},{"I","アイ"},{"J","ジェイ"},{"K","ケー"},{"L","エル"},{"M","エム"},
			{"N","エヌ"},{"O","オー"},{"P","ピー"},{"Q","キュー"},{"R","アール"},{"S","エス"},
			{"T","ティー"},{"U","ユー"},{"V","ブイ"},{"W","ダブリュ"},{"X","エックス"},{"Y","ワイ"},
			{"Z","ゼット"},
			{"-","ハイフン"}
		};
	
	/**
	 * Filled on the first initmap call and reused after that.
	 */
	private static HashMap map=null;
	
	public static void initmap(){
		if (map==null) {
			map=new HashMap();
			for(int i=0;i<values.length;i++){
				map.put(values[i][0],values[i][1]);
			}
		}
	}
	
	/**
	 * Works one character at a time. "A-1" gives "エイ ハイフン 1": the two mapped characters each get a
	 * trailing space and the digit is copied as is. An empty string returns "".
	 */
	public static String toKane(String alphabet){
		initmap();
		StringBuffer result=new StringBuffer();
		for(int i=0;i<alphabet.length();i++){
			String v=(String)map.get(alphabet.charAt(i)+"");
			if (null==v) {
				result.append(alphabet.charAt(i));
			}else{
				result.append(v);
				result.append(" ");
			}			
		}
		return result.toString();
	}
	
	
	
	
}
