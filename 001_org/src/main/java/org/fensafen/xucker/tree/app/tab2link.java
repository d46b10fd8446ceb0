/*
 * Reads a tab-indented outline file and, for each line, writes a stub text page into the output
 * file's directory. The page is named after the lowercased text that follows the last tab. It then
 * writes the output file, which lists each original line followed by a comma and that name with an
 * .html extension. All the work happens in the constructor, and I/O errors are only printed.
 */
package org.fensafen.xucker.tree.app;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class tab2link{
	private String input;
	private String output;

    public tab2link(String input,String output){
    	this.input = input;
    	this.output = output;
        try{
        	String text = FileUtils.readFileToString(new File(input),System.getProperty("file.encoding"));
        	String result = "";
        	String [] lines = text.split(System.getProperty("line.separator"));
        	for(int i=0;i<lines.length;i++){
        		int tab = lines[i].lastIndexOf("\t");
        		if(tab==-1){
        			tab = 0;
        		}else{
        			// Skips the tab itself: for "\tButton", lastIndexOf gives 0, so the name is
        			// "button" and the page is button.txt.
        			tab++;
        		}
        		
        		String name = lines[i].substring(tab).toLowerCase();
        		File newFile = new File(new File(output).getAbsoluteFile().getParentFile(), name+".txt"); 
        		
        		String swt = "*SWT3.0 Example "+lines[i].substring(tab)+"\r\n";
        		swt+="**概要\r\n";
        		swt+="***Style\r\n";
        		swt+="***Event\r\n";
        		swt+="**サンプル\r\n";        		

        		FileUtils.writeStringToFile(newFile, swt, System.getProperty("file.encoding"));
        		
        		result += lines[i] + "," + name +".html";  
        		result += System.getProperty("line.separator");
        	}
       		FileUtils.writeStringToFile(new File(output), result,
       				System.getProperty("file.encoding"));
       	
       	}catch(FileNotFoundException e) {
            e.printStackTrace();
        }catch(IOException e) { //キャッチしなければいけない例外
            e.printStackTrace();
	    }
	}

	public static void main(String[] argv){
		new tab2link(argv[0],argv[1]);
    }
}
