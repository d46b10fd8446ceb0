/*
 * Expands ${key} placeholders in a string from a Hashtable of String keys and values. One or two
 * '+' or '-' characters after "${" change the value's case: "+" upper-cases it, "++" capitalizes
 * its first character, "-" lower-cases it and "--" lower-cases its first character. repFormWord
 * sorts the keys, then calls replaceAllForm for each one. replaceAllForm visits every occurrence
 * of the key followed by "}" and hands it to replaceForm. replaceForm scans backward for modifiers
 * and the "${" head, then replaces the whole placeholder, or leaves the text alone when no head is
 * found.
 */
package org.fensafen.xucker.template;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class TemplateEngine
{
    public int index = 0;
    
    /**
     * private static な文字列置換処理。
     */
    private static String replaceStr(String baseSt, String serchSt, String repSt)
    {
        // Only the first occurrence is replaced, and an absent search string yields an unchanged
        // copy; e.g. ("a-b-c", "-", "+") gives "a+b-c".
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
     * private static な文字列置換処理。
     */
    private static String replaceStr(String baseSt, String serchSt, String repSt,int sNum)
    {
        // Same as the three-argument form, but matches before sNum are ignored, which lets
        // replaceAll step past text it has already inserted.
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
     * Case modes chosen by replaceForm; a mode of -1 there marks a match with no "${" head, which
     * is left unreplaced.
     */
    private static int NORMAL     = 0;
    private static int PLUS       = 1;
    private static int PLUS_PLUS  = 2;
    private static int MINUS      = 3;
    private static int MINUS_MINUS= 4;
    
    /**
     * private な文字列置換処理。
     */
    private String replaceForm(String baseSt, String key, String repSt,int sNum)
    {
        String retSt  = new String(baseSt);
        // Only key plus "}" is searched for, because modifiers may sit between "${" and the key;
        // the head is checked by the backward scan.
        String serchSt= new StringBuffer(key).append(keyFoot).toString();
        int num = baseSt.indexOf(serchSt,sNum);
        if(num != -1)
        {
            int mode = -1;
            int tmp_mode = NORMAL;
            String header = new StringBuffer(keyMark).append(keyHead).toString();
            // Walks left from the key one character at a time. Each '+' or '-' adds to tmp_mode
            // and lengthens serchSt by one, so the replaced span covers it. Reaching "${" fixes
            // the mode and moves num to the placeholder start. Any other character stops with mode
            // -1, so "me" inside "${name}" is not replaced. The bound keeps substring in range and
            // leaves mode -1 when fewer than two characters precede the match.
            for(int i=num;i-header.length() >= 0;i--)
            {
                if(retSt.substring(i-1,i).equals("+")){
                    // A second '+' gives PLUS_PLUS and a third gives PLUS again, so "${+++k}"
                    // upper-cases the whole value; '-' behaves the same way.
                    if(tmp_mode == PLUS){
                        tmp_mode = PLUS_PLUS;
                    }else{
                        tmp_mode = PLUS;
                    }
                    serchSt = new StringBuffer("+").append(serchSt).toString();
                }
                else if(retSt.substring(i-1,i).equals("-")){
                    if(tmp_mode == MINUS){
                        tmp_mode = MINUS_MINUS;
                    }else{
                        tmp_mode = MINUS;
                    }
                    // serchSt is used below only for its length, so the character prepended here
                    // only has to count the modifier.
                    serchSt = new StringBuffer("+").append(serchSt).toString();
                }
                else if(retSt.substring(i-header.length(),i).equals(header)){
                    mode = tmp_mode;
                    num = i - header.length();
                    serchSt= new StringBuffer(header).append(serchSt).toString();
                    break;
                }
                else{
                    break;
                }
            }
            // Each branch rebuilds the string from the text before num, the transformed value, and
            // the text after the whole placeholder. E.g. "Hi ${++name}!" with "bob" gives num 3,
            // serchSt "${++name}" of length 9, and "Hi Bob!".
            if(mode == NORMAL){
                retSt = baseSt.substring(0,num);
                retSt = new StringBuffer(retSt).append(repSt).toString();
                retSt = new StringBuffer(retSt).append(baseSt.substring(num + serchSt.length(),baseSt.length())).toString();
                return retSt;
            }
            else if(mode == PLUS){
                retSt = baseSt.substring(0,num);
                retSt = new StringBuffer(retSt).append(repSt.toUpperCase()).toString();
                retSt = new StringBuffer(retSt).append(baseSt.substring(num + serchSt.length(),baseSt.length())).toString();
                return retSt;
            }
            else if(mode == MINUS){
                retSt = baseSt.substring(0,num);
                retSt = new StringBuffer(retSt).append(repSt.toLowerCase()).toString();
                retSt = new StringBuffer(retSt).append(baseSt.substring(num + serchSt.length(),baseSt.length())).toString();
                return retSt;
            }
            else if(mode == PLUS_PLUS){
                retSt = baseSt.substring(0,num);
                String word = repSt;
                // An empty value is inserted as is, since it has no first character to change.
                if(word.length()>0){
                    word = new StringBuffer(word.substring(0,1).toUpperCase()).append(word.substring(1,word.length())).toString();
                }
                retSt = new StringBuffer(retSt).append(word).toString();
                retSt = new StringBuffer(retSt).append(baseSt.substring(num + serchSt.length(),baseSt.length())).toString();
                return retSt;
            }
            else if(mode == MINUS_MINUS){
                retSt = baseSt.substring(0,num);
                String word = repSt;
                if(word.length()>0){
                    word = new StringBuffer(word.substring(0,1).toLowerCase()).append(word.substring(1,word.length())).toString();
                }
                retSt = new StringBuffer(retSt).append(word).toString();
                retSt = new StringBuffer(retSt).append(baseSt.substring(num + serchSt.length(),baseSt.length())).toString();
                return retSt;
            }
            
            
        }
        // Reached when the key was not found from sNum or no "${" head preceded it, returning an
        // unchanged copy.
        return retSt;
    }
    /**
     * 文字列置換処理。
     */
    private static String replaceAll(String bs,String serch,String rep)
    {
        int sNum = 0;
        String base = new String(bs);
        int num;
        while((num = base.indexOf(serch,sNum)) != -1)
        {
            // Resumes after the inserted text, so a replacement containing serch is not expanded
            // again; e.g. ("aa", "a", "ba") yields "baba".
            base = replaceStr(base,serch,rep,num);
            if(num != -1){
                sNum = num + rep.length();
            }
        }
        return base;
    }
    /**
     * private な文字列置換処理。
     */
    private String replaceAllForm(String bs,String keyName,String rep)
    {
        int sNum = 0;
        String base = new String(bs);
        int num;
        while((num = base.indexOf(new StringBuffer(keyName).append(keyFoot).toString(),sNum)) != -1)
        {
            // Worked case: "x${name}y" with "Bob" has num 3 and shrinks from 9 to 5 characters, so
            // sNum = 3 + 4 + 1 - 4 = 4, just after "Bob".
            int before = base.length();
            base = replaceForm(base,keyName,rep,num);
            // The placeholder's "${" and modifiers stand before num, so scanning resumes right
            // after the inserted text: the end of the key, less what the replacement removed.
            sNum = num + keyName.length() + keyFoot.length() - (before - base.length());
        }
        return base;
    }
    
    
    /**
     * テンプレートの置換処理。
     */
    public static String repFormWord(String baseStr,Hashtable hash)
    {
        // replaceAllForm is an instance method, so a throwaway engine is created; the replacement
        // reads only the static marker fields.
        TemplateEngine engine = new TemplateEngine();
        if(hash==null) return baseStr;
        Enumeration en = hash.keys();
        // Every key must be a String or the cast throws ClassCastException, and values are cast
        // the same way below.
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
        // Running from the end of the ascending array applies keys in descending order, e.g. "b"
        // before "a", whatever the Hashtable's enumeration order. A value containing a placeholder
        // can still be expanded by a key applied later.
        for(int i=keys.length-1;i>=0;i--)
        {
            retStr = engine.replaceAllForm(retStr,keys[i],(String)hash.get(keys[i]));
        }
        return retStr;
    }
    
    /**
     * キーの変換(+、++)
     */
    private static String parseKey(String key,Hashtable hash)
    {
        // A "++" prefix capitalizes the first character of the looked-up value, and "+"
        // upper-cases all of it; other keys are looked up as given. A missing key gives null in
        // the plain case and a NullPointerException in the prefixed ones.
        String ret = null;
        if(key.startsWith("++")){
            ret = (String)hash.get(key.substring(2,key.length()));
            if(ret.length() > 0){
                ret = new StringBuffer(ret.substring(0,1).toUpperCase()).append(ret.substring(1,ret.length())).toString();
            }
        }else if(key.startsWith("+")){
            ret = (String)hash.get(key.substring(1,key.length()));
            ret = ret.toUpperCase();
        }else{
            ret = (String)hash.get(key);
        }
        return ret;
    }
    
    /**
     * キー名からテンプレートのキーワードを生成する。
     */
    private static String getKeyWord(String key)
    {
        // E.g. "name" becomes "${name}".
        return new StringBuffer(keyMark).append(keyHead).append(key).append(keyFoot).toString();
    }
    
    /**
     * Shared by replaceForm, replaceAllForm and getKeyWord, so changing them changes the
     * placeholder syntax throughout this class.
     */
    private static String keyMark = "$";
    private static String keyHead = "{";
    private static String keyFoot = "}";
    
    /**
     * Bubble Sort(昇順)
     */
    private static void bubleSort(String[] keys)
    {
        String tmp;
        // Compares position i with each later position and swaps when they are out of order, so
        // after pass i the smallest remaining key sits at i; e.g. b,c,a becomes a,c,b, then a,b,c.
        // Ordering follows String.compareTo, so upper-case letters come before lower-case ones.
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
     * 文字列を分割して配列に格納する。
     * @return 分割文字列の配列
     */
    private static String[] split(String splitW,String baseW)
    {
        Vector vec = new Vector();
        int start = 0;
        int match = 0;
        // Leading empty pieces and empty pieces between adjacent separators are kept, but a
        // trailing empty piece is dropped by the length check. E.g. split(",", ",a,,b,") gives "",
        // "a", "", "b", and an empty baseW gives an empty array.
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
