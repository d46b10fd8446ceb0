/*
 * Public static helpers for plain ${key} substitution. repFormWord sorts the table's keys and, for
 * each one, calls replaceAll with the keyword built by getKeyWord; replaceAll replaces every
 * occurrence through replaceStr. No '+' or '-' case modifiers are recognised here. The marker
 * fields are public and non-final, so changing them alters the syntax for every caller.
 */
package org.fensafen.xucker.template;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class TemplateUtil
{
    /**
     * 文字列置換処理。
     */
    public static String replaceStr(String baseSt, String serchSt, String repSt)
    {
        // Only the first occurrence is replaced, and an absent search string yields an unchanged
        // copy.
        String retSt = new String(baseSt);
        int num = baseSt.indexOf(serchSt);
        if(num != -1)
        {
            retSt = baseSt.substring(0,num);
            retSt = new StringBuffer(retSt).append(repSt).toString();
            retSt = new StringBuffer(retSt).append(baseSt.substring(num + serchSt.length(),baseSt.length())).toString();
        }
        return retSt;
    }
    
    /**
     * 文字列置換処理。
     */
    public static String replaceStr(String baseSt, String serchSt, String repSt,int sNum)
    {
        String retSt = new String(baseSt);
        int num = baseSt.indexOf(serchSt,sNum);
        if(num != -1)
        {
            retSt = baseSt.substring(0,num);
            retSt = new StringBuffer(retSt).append(repSt).toString();
            retSt = new StringBuffer(retSt).append(baseSt.substring(num + serchSt.length(),baseSt.length())).toString();
        }
        return retSt;
    }
    
    /**
     * 複数の文字列置換処理。
     */
    public static String replaceAll(String bs,String serch,String rep)
    {
        // An empty search string matches at every index and the loop would never end, so the input
        // is returned as is.
        if(serch.equals("")){
            return bs;
        }
        int sNum = 0;
        String base = new String(bs);
        int num;
        while((num = base.indexOf(serch,sNum)) != -1)
        {
            base = replaceStr(base,serch,rep,num);
            if(num != -1){
                // Resumes after the inserted text, so a value containing the search text is not
                // replaced again.
                sNum = num + rep.length();
            }
        }
        return base;
    }
    
    /**
     * テンプレートの置換処理。
     */
    public static String repFormWord(String baseStr,Hashtable hash)
    {
        // Keys and values must be Strings, or the casts below throw ClassCastException.
        if(hash==null) return baseStr;
        Enumeration en = hash.keys();
        String[]    keys = new String[hash.size()];
        int count = 0;
        while(en.hasMoreElements())
        {
            keys[count] =(String)en.nextElement();
            count++;
        }
        
        // 昇順にBubbleSort
        bubleSort(keys);

        String retStr = new String(baseStr);
        // Keys are applied in descending order, e.g. "b" before "a", so a value containing "${a}"
        // is expanded when "a" comes later.
        for(int i=keys.length-1;i>=0;i--)
        {
            retStr = replaceAll(retStr,getKeyWord(keys[i]),(String)hash.get(keys[i]));
        }
        return retStr;
    }
    
    /**
     * キー名からテンプレートのキーワードを生成する。
     */
    public static String getKeyWord(String key)
    {
        // E.g. "name" becomes "${name}" with the default markers.
        return new StringBuffer(String.valueOf(keyMark)).append(keyHead).append(key).append(keyFoot).toString();
    }
    
    public static String keyMark = "$";
    public static String keyHead = "{";
    public static String keyFoot = "}";
    
    /**
     * Bubble Sort(昇順)
     */
    public static void bubleSort(String[] keys)
    {
        String tmp;
        // After pass i the smallest remaining key sits at i, by String.compareTo order.
        for(int i=0;i<keys.length;i++){
            for(int j=i+1;j<keys.length;j++){
                if(keys[i].compareTo(keys[j]) > 0){
                    tmp = keys[i];
                    keys[i] = keys[j];
                    keys[j] = tmp;
                }
            }
        }
    }
    
    /**
     * 文字列をsplitWで分割して配列に格納する。
     * @param  splitW 分割する基準になる文字列
     * @param  baseW  対象となる文字列
     * @return 分割文字列の配列
     */
    public static String[] split(String splitW,String baseW)
    {
        Vector vec = new Vector();
        int start = 0;
        int match = 0;
        // A trailing empty piece is dropped, while a leading or inner empty piece is kept; e.g.
        // split(",", "a,,b,") gives "a", "", "b".
        while((match = baseW.indexOf(splitW,start)) != -1)
        {
            vec.addElement(baseW.substring(start,match));
            start = match + splitW.length();
        }
        if(baseW.length() > start){
            vec.addElement(baseW.substring(start,baseW.length()));
        }
        String[] retStr = new String[vec.size()];
        for(int i=0;i<retStr.length;i++)
        {
            retStr[i] = (String)vec.elementAt(i);
        }
        return retStr;
    }
}
