/*
 * Lays out a string as word-wrapped lines on an SWT GC, draws it, and maps click points back to
 * tokens. setText splits the text into tokens and flags a new layout. The next paint measures
 * every character with the font, finds the token indices where lines break, and then draws token
 * by token. getClickIndex uses the break indices and line height that paint computed, so it needs
 * a paint after the latest setText.
 */
package org.fensafen.xucker.rcp.draw2d;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;

public class WrapTextPainter{
	
	private int width;
	private Font font;
	public static Font defaultFont = new Font(null,"MS Gothic",24,SWT.NORMAL);
	
	private String text ;
	String[] texts;
	int[] styles;
	/**
	 * Token indices at which a new line begins, in ascending order, filled by splitLine.
	 */
	int[] returnPoint;
	/**
	 * Pixel width of each character of text, indexed by character position; newline characters
	 * count as zero.
	 */
	byte[] charWidths;
	
	/**
	 * Each of these characters becomes a token of its own, so a line can only break before a
	 * token.
	 */
	private char[] splitchars = new char[]{'\n',' ', ':', ';',  '.',','};
	private boolean wrap = true;
	private boolean reanalyze=true; 
	private int stringHeight;
	
	public WrapTextPainter(int width,Font font){
		this.width= width; 
		this.font = font; 
	}
	
	public void paint(GC g,int drawX, int drawY){
		// Measuring needs a GC with the font set, so it waits until the first paint after setText.
		if (reanalyze){
			g.setFont(font); 
			charWidths = toCharByte(g,getText());
			returnPoint = splitLine(g); 
			reanalyze = false;
		}
	
		g.setFont(font);

		if(texts==null)	
			return;
		int dx= drawX;
		int dy = drawY;
		for(int i = 0,index=0; i < texts.length; i++){
			if(isReturn(i)){
				dx=drawX;
				dy += stringHeight;
			}
			// A newline token only forces the line break handled above; it draws nothing and adds
			// no width.
			if(!texts[i].equals("\n")){
				int length = toWordLength(index,texts[i].length());
				g.drawString(texts[i],dx,dy);
				dx+=length;
			}
			index+=texts[i].length();
		}
		
	}
	
	private String getText() {
		return text;
	}

	/**
	 * Returns the token index (not the character index) under x,y, both measured from the drawing
	 * origin, or -1 when none. The row is y divided by the line height. Row 0 covers the tokens
	 * before returnPoint[0]; row n covers returnPoint[n-1] up to returnPoint[n], or up to the end.
	 * Example: height 20, breaks {3,7}, y=25 gives row 1, which holds tokens 3 to 6.
	 */
	public int getClickIndex(int x,int y){
		int last =-1;
		int cy = 0;
		if(y>0)
			cy = y/stringHeight ;
		int sx =0;
		int dx = 0;
		if(cy>returnPoint.length)
			return -1;
		if(cy>0){
			if(returnPoint.length>=cy){
				sx = returnPoint[cy-1];
				if(returnPoint.length>cy)
					last = returnPoint[cy];
			}
				
		}else{
			if(returnPoint.length>0){
				last = returnPoint[0];
			}
		}
		for(int i=sx; i<texts.length; i++){
			if(i==last)
				break;
			int length = toWordLength(i);

			if(x>=dx && x <=dx+length)
				return (i);
			dx+=length;
		}
		return -1;
	}

	public void setText(String text){
		
		this.text = text;
		texts = splitText(text);
		reanalyze=true;
	}
	
	/**
	 * Example: "ab cd" gives {"ab"," ","cd"}. Consecutive separators each give a one-character
	 * token, and empty runs between them are dropped.
	 */
	public String[] splitText(String text){
		List list = new ArrayList();
		StringBuffer buffer = new StringBuffer();
		for(int i = 0; i < text.length(); i++){
			char ch = text.charAt(i);
			boolean isSplit = false;
			for(int j = 0; j < splitchars.length; j++){
				if(ch == splitchars[j]){
					isSplit = true;
					break;
				}
			}
			if(isSplit){
				if(buffer.length() >0){
					list.add(buffer.toString());
					list.add(new StringBuffer().append(ch).toString());
					buffer = new StringBuffer();
				}else{
					list.add(new StringBuffer().append(ch).toString());
				}
				
			}else{
				buffer.append(ch);
			}
			
		}
		if(buffer.length() > 0) list.add(buffer.toString());
		return (String[]) list.toArray(new String[list.size()]);
	}
	
	public byte[] toCharByte(GC gc, String text){
		byte ret[] = new byte[text.length()];
			for(int i=0; i<ret.length; i++)
				if(text.charAt(i) == '\n')
					ret[i] =0;
				else
					ret[i] = (byte) gc.stringExtent(new StringBuffer().append(text.charAt(i)).toString()).x;
			return ret;
	}
	
	private int toWordLength(int index){
		int start = 0;
		for(int j=0; j<index; j++)
			if(j < texts.length)
				start += texts[j].length();
		
		return toWordLength( start, texts[index].length());
	}
	
	private int toWordLength(int start,int length){
		int result = 0;
		
		for(int i=start;i<start+length; i++){
			result+=charWidths[i];
		}
		return result;
	}
	
	/**
	 * A token moves to a new line when wrapping is on, the line already holds something, and the
	 * token would pass width. A token wider than width at the start of a line stays on that line.
	 * Example: width 100 and token widths 60, 10, 50; the third token breaks because 70+50 exceeds
	 * 100. Each newline token is recorded as a break as well.
	 */
	public int[] splitLine(GC gc){
		List returnList = new ArrayList();
		int dx=0;
		int dy=0;
		stringHeight = gc.getFontMetrics().getHeight();
		
		for(int i = 0,index=0; i < texts.length; i++){
			if(!texts[i].equals("\n")){
				int length = toWordLength(index,texts[i].length());
				if(wrap && dx > 0 && dx + length  > width){
					returnList.add(new Integer(i));
					dx=0;
					dy+=stringHeight ;
				}
				dx+=length;
			}else{
				dx=0;
				dy+=stringHeight;
				returnList.add(new Integer(i));
			}
			index+=texts[i].length();
		}
		
		Integer[] integers = (Integer[]) returnList.toArray(new Integer[returnList.size()]);
		int[] ret = new int[integers.length];
		for(int i=0; i<ret.length; i++)
			ret[i]=integers[i];
		return  ret;
	}

	public String getWord(int index){
		return texts[index]; 
	}

	public int countWord(){
		return texts.length; 
	}

	public boolean isReturn(int index){
		for (int i = 0; i < returnPoint.length; i++) {
			if(returnPoint[i]==index)
				return true;	
		}
		return false;
	}
}
