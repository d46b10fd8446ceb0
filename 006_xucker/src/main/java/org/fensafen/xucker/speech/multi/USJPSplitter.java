/*
 * Cuts text into runs of ASCII and non-ASCII characters, labelling ASCII runs "us" and the others
 * "jp", so each run can go to a player for that language.
 */
package org.fensafen.xucker.speech.multi;

import java.util.ArrayList;
import java.util.List;

/**
 * US和JP分割器 
 */
public class USJPSplitter implements MultiTypeTextSplitter{

	/**
	 *  判断是否是ASCII字符
	 */
	private boolean isAscii(char c){
		// Below 0x80 is 7-bit ASCII, so digits, spaces and punctuation join the English runs.
		if(c < 0x80){
			return true;
		}
		return false;
	}
	/**
	 * Example: "abc日本x" gives abc/us, 日本/jp, x/us. An empty string gives an empty array, and null
	 * text throws.
	 */
	public MultiTypeText[] split(String text) {
		// 多种语言文本列表 
		List multilist = new ArrayList();
		// 判断长度
		if(text.length() > 0){
			StringBuffer sb  = new StringBuffer();
			sb.append(text.charAt(0));
			// 记录语言
			boolean flag = isAscii(text.charAt(0));
			for(int i = 1;i < text.length();i++){
				// 当前字符语言类型
				boolean current = isAscii(text.charAt(i));
				// 同样文字 
				if(flag == current){
					// 添加
					sb.append(text.charAt(i));
				}
				// 不同语言
				else{
					// 判断是否是英语
					if(flag ){
						multilist.add(new MultiTypeText(sb.toString(),"us"));
					}
					// 不是英语
					else{
						multilist.add(new MultiTypeText(sb.toString(),"jp"));
					}
					// The finished run is added before flag switches, so each run carries the type
					// of its own characters.
					flag = current;
					// 生成新的
					sb  = new StringBuffer();
					// 添加
					sb.append(text.charAt(i));
				}
			}
			// 没有处理的
			if(sb.length() > 0){
				// 判断是否是英语
				if(flag ){
					multilist.add(new MultiTypeText(sb.toString(),"us"));
				}
				// 不是英语
				else{
					multilist.add(new MultiTypeText(sb.toString(),"jp"));
				}
			}
		}
		// 获得结果列表
		return (MultiTypeText[])multilist.toArray(new MultiTypeText[multilist.size()]);
	}
	/**
	 * Accepts only the 52 ASCII letters; accented letters return false.
	 */
	public static boolean isAZ(char c){
		int t = (int) c;
		// 是否是[A-Z]
		if((t >= (int)'A' && t <= (int)'Z' )
			// 是否是[a-z] 
			|| (t >= (int)'a' && t <= (int)'z')){
			return true;
		}
		return false;
	}
}
