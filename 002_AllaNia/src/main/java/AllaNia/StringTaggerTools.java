/*
 * Runs text through a shared StringTagger and renders the resulting tokens as joined text:
 * reading, pronunciation or surface form per token, or surface forms separated by spaces. split
 * cuts the tokens into chunks against a length limit in stages. It splits first at MARU tokens,
 * then at TEN tokens inside any piece still too long, then by greedy packing in splitToken. Length
 * everywhere means pronunciation length, falling back to the token's string when a token has no
 * pronunciation. The importSplitSpace flag affects only chunks produced by the last stage.
 */
package AllaNia;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.java.sen.StringTagger;
import net.java.sen.Token;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StringTaggerTools {
	Log log = LogFactory.getLog(StringTaggerTools.class);

	StringTagger tagger;
	public static final String READING="reading";
	public static final String PRONUNCIATION="pronunciation";
	public static final String BASE="base";
	/**
	 * When true, each chunk from the splitToken stage gets a trailing space in split's output;
	 * chunks from the MARU and TEN stages never do.
	 */
	private boolean importSplitSpace=true;
	public static final String MARU="\u3002";
    public static final String TEN="\u3001";
	
	
	public StringTaggerTools(StringTagger stg) {
		super();
		this.tagger=stg;
	}
	
	
	/**
	 * Returns one string per chunk, each rendered by mixString in the given method. A stage
	 * applies only when a piece is at or over maxlength (>=), so a piece whose length equals
	 * maxlength is still split. Example with maxlength 10: input of length 12 with two MARU-ended
	 * sentences of lengths 5 and 7 yields two strings. If one sentence were 11 long, it would next
	 * be cut at TEN tokens.
	 */
	public String[] split(String inputStrings,int maxlength,String method) throws IOException{
		List texts=new ArrayList();
		
		
		// With no tokens the total length is 0, so for a positive maxlength the result is a single
		// string rendered from the empty token array.
		Token[] tokens =tagger.analyze(inputStrings);
		
		StringBuffer sb=new StringBuffer();
		
			if(getPronunciationLength(tokens)>=maxlength){
				List sentencesTokenList=splitMaru(tokens);	
				for (int i = 0; i < sentencesTokenList.size(); i++) {
					Token[] sentenceToken = (Token[]) sentencesTokenList.get(i);
					if(getPronunciationLength(sentenceToken)>=maxlength){
						List sentencesPartsTokenList=splitTen(sentenceToken);
						for (int j = 0; j < sentencesPartsTokenList.size(); j++) {
							Token[] sentencePartsToken = (Token[]) sentencesPartsTokenList.get(j);
							if(getPronunciationLength(sentencePartsToken)>=maxlength){
								List sentencesPartsTokenSplited = splitToken(sentencePartsToken,maxlength);
								for (int k = 0; k < sentencesPartsTokenSplited.size(); k++) {
									Token[] splitedToken = (Token[]) sentencesPartsTokenSplited.get(k);
									String space="";
									if(importSplitSpace){
										space=" ";
									} 
									texts.add(mixString(splitedToken,method)+space);
								}
							}else{
								texts.add(mixString(sentencePartsToken,method));
							}	
						} 
					}else{
						texts.add(mixString(sentenceToken,method));
					}
				}
			} else {
				texts.add(mixString(tokens,method));
			}
            return (String[])texts.toArray(new String[texts.size()]);	
	}
		
	
	
	/**
	 * Each MARU token, matched by toString, closes the current group and stays at its end. A
	 * trailing group without MARU is also added, and a group is never empty. Example: tokens [a,
	 * MARU, b] give [[a, MARU], [b]].
	 */
	public List splitMaru(Token[] tokens){
	    List tokenList=new ArrayList();
	    List tmplist=new ArrayList();

	    for (int i = 0; i < tokens.length; i++) {
	    	if( tokens[i].toString().equals(MARU)){
	    		tmplist.add(tokens[i]);
	    		tokenList.add(tmplist.toArray(new Token[tmplist.size()]));
	    		// Empties the working list; the array added just before is a separate copy made by
	    		// toArray, so it is unaffected.
	    		tmplist.removeAll(tmplist);
	    	}else{
	    		tmplist.add(tokens[i]);
	    	}
		}
	    if (tmplist.size() > 0) {
	    	tokenList.add(tmplist.toArray(new Token[tmplist.size()]));
	    }
		return tokenList;
	}
	
	/**
	 * Same grouping as splitMaru, keyed on TEN tokens instead.
	 */
	public List splitTen(Token[] tokens){
	    List tokenList=new ArrayList();
	    List workList=new ArrayList();

	    for (int i = 0; i < tokens.length; i++) {
	    	
	    	if( tokens[i].toString().equals(TEN) ){
	    		workList.add(tokens[i]);
	    		tokenList.add(workList.toArray(new Token[workList.size()]));
	    		workList.removeAll(workList);
	    	}else{
	    		workList.add(tokens[i]);
	    	}
		}
	    if (workList.size() > 0) {
	    	tokenList.add(workList.toArray(new Token[workList.size()]));
	    }
		return tokenList;	
	}
	
	/**
	 * Greedy packing: tokens join the current chunk until the next one would push the running
	 * length above maxlength (>). The chunk is then closed and the count restarts at that token's
	 * length. A single token longer than maxlength still becomes its own chunk. Example with
	 * maxlength 5 and lengths 3, 2, 4: 3+2=5 fits, while 5+4>5 closes [3,2] and starts [4].
	 */
	public List splitToken(Token[] tokens, int maxlength){
		List retList = new ArrayList();
		List tmplist = new ArrayList();
	    
	    int totalLenght = 0;

		for (int j = 0; j < tokens.length; j++) {
		    log.trace(tokens[j]);	
		    int splitedLength = getPronunciationLength(tokens[j]);
		    if (totalLenght + splitedLength > maxlength) {
		    	// Keeps an oversized first token from emitting an empty chunk ahead of it.
		    	if (tmplist.size() > 0) {
		    	retList.add(tmplist.toArray(new Token[tmplist.size()]));
		    	tmplist.removeAll(tmplist);
		    	}	
		    	totalLenght = splitedLength;
			} else {
				totalLenght += splitedLength;
		    }	
			tmplist.add(tokens[j]);	
		}
		if (tmplist.size() > 0) {
			retList.add(tmplist.toArray(new Token[tmplist.size()]));
			}
			return retList;
	}
	
	/**
	 * Mode "reading" or "pronunciation" picks that field; any other mode, including null, uses
	 * toString. A null field also falls back to toString.
	 */
	public String mixString(Token[] tokens,String mode){
		StringBuffer sb=new StringBuffer();

		for (int i = 0; i < tokens.length; i++) {

			String str=null;

			if("reading".equals(mode)){
				str = tokens[i].getReading();
			}else if("pronunciation".equals(mode)) {
				str = tokens[i].getPronunciation();
			}else{
			str = tokens[i].toString();
			}
			if(str==null){
				str = tokens[i].toString();
			}
			sb.append(str);
		}
		return sb.toString();
	}
	
	public int getPronunciationLength(Token token){
		if(token.getPronunciation()!= null){
			return token.getPronunciation().length();
		}else{
			return token.toString().length();
		}
	}
	
	/**
	 * Same measure as the single-token overload, summed over all tokens.
	 */
	private int getPronunciationLength(Token[] tokens){
		int kanalength=0;	
		for (int i = 0; i < tokens.length; i++) {
			if (tokens[i].getPronunciation() !=null) {
				kanalength+=tokens[i].getPronunciation().length();
			} else {
				kanalength+=tokens[i].toString().length();
			}
		}
		return kanalength;
	}
	

	/**
	 * Gives the same text as mixString with mode "reading" over the analyzed tokens;
	 * getPronunciation below mirrors it for "pronunciation".
	 */
	public String getReading(String inputText) throws IOException{
		Token[] tokens = tagger.analyze(inputText);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < tokens.length; i++) {
			String str=tokens[i].getReading();
			if(str==null){
				str = tokens[i].toString();
			}
		sb.append(str);
		}
		return sb.toString();
	}
	
	public String getPronunciation(String inputText) throws IOException{
		Token[] tokens = tagger.analyze(inputText);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < tokens.length; i++) {
			String str=tokens[i].getPronunciation();
			if(str==null){
				str = tokens[i].toString();
			}
		sb.append(str);
		}
		return sb.toString();
	}
	
	/**
	 * Joins surface forms with single spaces and cuts off the final space. No tokens gives an
	 * empty string rather than a substring error.
	 */
	public String getWakati(String inputString) throws IOException{
		Token[] tokens =tagger.analyze(inputString);
		StringBuffer sb=new StringBuffer();
		for (int i = 0; i < tokens.length; i++) {	
			sb.append(tokens[i].toString());
			sb.append(" ");
		}
		if (sb.length() == 0) {
			return "";
		}
		return sb.toString().substring(0,sb.length()-1) ;
	}

	public boolean isImportSplitSpace() {
		return importSplitSpace;
	}

	public void setImportSplitSpace(boolean importSplitSpace) {
		this.importSplitSpace = importSplitSpace;
	}
	
}
