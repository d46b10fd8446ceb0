/*
 * Ant task that runs HtmlTester over a site and reports missing links in the build log. Attributes
 * set rootDir, startFile, indexFile, failOnError and a comma-separated ignoreExtensions. execute
 * checks them, runs one crawl from the start page and logs each error, failing the build only when
 * failOnError is true.
 */
package org.fensafen.xucker.html;

import java.io.File;
import java.util.List;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * HTMLページをチェックするAntタスク
 * 
 * 使い方：
 *  以下のように記述して、プロパティのセット、タスクの実行ができる。
 *  <linkcheck rootDir="sample/doc" startFile="sample/doc/index.html" failOnError="true"/>
 * 
 */
public class LinkCheckTask extends Task {
    private File 		rootdir;
    /**
     * Used only to build the default start page when startFile is not set; HtmlTester uses its own
     * index names when resolving directory links.
     */
    private String		indexfile="index.html";
    private File		startFile;
    private boolean 	failOnError;
    private String[] ignoreExtension;
    private List ignoreExtensionList = new Vector();
    
    /**
     * rootDir is required. Without startFile, rootDir/indexFile is used and must exist; a
     * startFile given explicitly is passed on without an existence check.
     */
    public void execute() {
    	log("start");
    	
    	if(rootdir == null){
    		throw new BuildException(
    				"rootDir not set"+(startFile!=null?startFile.getAbsolutePath():""),
    				getLocation());
    	}
    	
    	if(startFile == null){
    		startFile = new File(rootdir,indexfile);
    		if(!startFile.exists()){
    			throw new BuildException("startFile not found "+startFile.getAbsolutePath(),getLocation());
    		}
    	}
       
        // The list is never null, so the array is passed on only when it has entries. Without an
        // ignoreExtensions attribute, the tester keeps its default .cgi/.php/.jsp list.
        ignoreExtension = (String[])ignoreExtensionList.toArray(new String[ignoreExtensionList.size()]);
        
        // A new tester per run, so visited files and errors from an earlier execution are not
        // carried over.
        HtmlTester tester = new HtmlTester();
        tester.setRootDir(rootdir.getAbsolutePath()); //テスト対象のルートディレクトリ
        if(ignoreExtension.length>0) {
        	tester.setIgnoreExtensions(ignoreExtension);
        }
        
        
        tester.doCheck(startFile);
        HtmlError[] error=tester.getErrors();
        if(error.length>0) {
	        for(int i=0;i<error.length;i++){
		        String message=error[i].getBaseHref()+" not found "+error[i].getLinkHref();
		        log(message,Project.MSG_ERR);
	        }
	        
	        // Errors are always logged; only failOnError turns them into a build failure.
	        if(failOnError){
	        	throw new BuildException("Link Error Found",getLocation());
	        }
        }
    }
    
    /**
     * Entries are not trimmed, so ".cgi, .php" keeps the space in " .php". An empty entry, such as
     * one from a trailing comma, matches every name in HtmlTester and hides all errors.
     */
    public void setIgnoreExtensions(String ignore) {
        String[] tmp = split(",",ignore);
        this.ignoreExtensionList = new Vector();
        for (int i = 0; i < tmp.length; i++) {
            this.ignoreExtensionList.add(tmp[i]);
        }
    }
    public String getIndexFile() {
        return this.indexfile;
    }
    public File getRootDir() {
        return rootdir;
    }
    public File getStartFile() {
        return startFile;
    }
    public void setIndexFile(String baseFileName) {
        this.indexfile = baseFileName;
    }
    public void setRootDir(File rootDir) {
        this.rootdir = rootDir;
        
    }
    public void setStartFile(File startFile) {
        this.startFile = startFile;
    }
    
    //baseWをsplitWで区切り、配列にする。
    public static String[] split(String splitW,String baseW){
        
        // Splits on every occurrence of splitW, keeping empty pieces. Example: split(",", "a,,b,")
        // yields a, an empty piece and b, and the trailing comma adds a final empty string, giving
        // four entries; an empty baseW gives an empty array.
        Vector vec	=	new Vector(30);
	        
        int findN	=	0;
        int lastN	=	0;
        int spLength =	splitW.length();
        
        while(true){
            lastN =	baseW.indexOf(splitW,findN);
            
            if(lastN == -1){
                //終りを指す文字列がなかったので、以上返す。
                if(findN < baseW.length()){
                    //まだ文字列が残っていれば、最後のかたまりとして扱う。
	                String lastW = baseW.substring(findN,baseW.length());
	                vec.addElement(lastW);
                }
	            else if(baseW.endsWith(splitW)){
		            vec.addElement("");
		        }
	            break;
            }else{
                //終わりを示す文字列があるので、そこまでの文字列をリストに追加する。
	            vec.addElement(baseW.substring(findN,lastN));
                
                //findNを次の位置に進める。
	            findN = lastN+spLength;
            }
        }
        return (String[])vec.toArray(new String[vec.size()]);
    }
    public boolean isFailOnError() {
        return failOnError;
    }
    public void setFailOnError(boolean failOnError) {
        this.failOnError = failOnError;
    }
		public File getRootdir() {
			return rootdir;
		}
		public void setRootdir(File rootdir) {
			this.rootdir = rootdir;
		}
}
