/*
 * Converts a tab-indented text file into the text produced by TabToTreeView. The constructor reads
 * the input in the platform encoding, builds a StringTree with a default StringTreeBuilder,
 * renders it with the view and writes the result to the output path. Any I/O error is printed
 * instead of thrown.
 */
package org.fensafen.xucker.tree.app;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.fensafen.xucker.tree.StringTree;
import org.fensafen.xucker.tree.StringTreeBuilder;
import org.fensafen.xucker.tree.view.TabToTreeView;

public class tab2tree {
	private String input;
	private String output;


    public tab2tree(String input,String output){
    	this.input = input;
    	this.output = output;
    	        
        try{
           	String text = FileUtils.readFileToString(new File(input),System.getProperty("file.encoding"));
           	String treeText = null;
           	StringTreeBuilder builder = new StringTreeBuilder();
           	// The default builder nests lines by leading tabs and splits on the platform line
           	// separator.
           	StringTree stringTree = builder.create(text);
           	TabToTreeView view = new TabToTreeView();
           	treeText = view.view(stringTree);
           	
       		FileUtils.writeStringToFile(new File(output), treeText,
       				System.getProperty("file.encoding"));
       		
       	}catch(FileNotFoundException e) {
            e.printStackTrace();
        }catch(IOException e) { //キャッチしなければいけない例外
            e.printStackTrace();
	    }
	}

	public static void main(String[] argv){
		new tab2tree(argv[0],argv[1]);
    }
}
