/*
 * Declares the state of a link walker over a local site: a root directory, a visited-file table,
 * an error list, a single index file name, ignored extensions and a map of temporary links. The
 * constructor and every method throw java.lang.Error when called, so no instance can be built and
 * none of these members run.
 */
package org.fensafen.xucker.html;

import java.io.File;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.cyberneko.html.parsers.DOMParser;
import org.w3c.dom.Document;

/**
 * HTMLページのリンクを扱うロジック・
 * 内部にに巡回済みファイルのハッシュテーブルとリンク切れデータのリストを持つ。
 * HtmlErrorクラスのリストを返す。
 */
public class LinkChanger {
    private String rootDir;
    private Hashtable finishList;
    private List errorList;
    /**
     * One index name here, where HtmlTester tries a list of three.
     */
    private String indexFile;
    DOMParser domParser ;
    Document document;
    private String[] ignoreExtensions;
    private Map linkTmpHash;
    
		public LinkChanger() {
			throw new Error("Unresolved compilation problems: \n\tThe import org.fensafen.xucker.commons cannot be resolved\n\tPathnameUtils cannot be resolved\n");
    }
    
    //メインロジック
    public void doCheck(File file) {
        throw new Error("Unresolved compilation problem: \n");
    }
        
    
    //その文字列に対応するファイルを特定できないリンクである
    public boolean isGlobalResource(String path) {
			throw new Error("Unresolved compilation problem: \n");
    }
    
    
    private void testAtag(File baseFile,String href) {
    	throw new Error("Unresolved compilation problem: \n\tPathnameUtils cannot be resolved\n");
    	}
  
    private void testLocalPath(String basePath,String href) {
        throw new Error("Unresolved compilation problem: \n");
    }
    
    private void testGlobalPath(String basePath,String href) {
        throw new Error("Unresolved compilation problem: \n");
    }
    private void doError(File linkFile,String basePath,String href) {
        throw new Error("Unresolved compilation problem: \n");
    }
    
    private void startTest(File linkFile) {
        throw new Error("Unresolved compilation problem: \n");
    }

    private boolean isExistFile(File linkFile) {
        throw new Error("Unresolved compilation problem: \n");
    }

    private void testImagetag(File baseFile,String src) {
		throw new Error("Unresolved compilation problem: \n");
		}
    private boolean isIgnoreError(File linkFile) {
			throw new Error("Unresolved compilation problem: \n");
    }

    private boolean isHtml(File linkFile) {
				throw new Error("Unresolved compilation problem: \n");
    }
    
    private void addFinishList(File file) {
        throw new Error("Unresolved compilation problem: \n");
    }
    
    private boolean isFinishTest(File linkFile) {
        throw new Error("Unresolved compilation problem: \n");
    }
    private void addError(String basePath,String href) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public HtmlError[] getErrors() {
        throw new Error("Unresolved compilation problem: \n");
    }

        public File linkToFile(String base,String path){
    	throw new Error("Unresolved compilation problem: \n");
    }
    private String fixPath(String path) {
       throw new Error("Unresolved compilation problem: \n");
    }
    private String getCurrentHost() {
        throw new Error("Unresolved compilation problem: \n");
    }
    private String toPath(File linkFile) {
			throw new Error("Unresolved compilation problem: \n");
    }
    public static void main(String[] args) {
        throw new Error("Unresolved compilation problem: \n");
    }
    public String getRootDir() {
        throw new Error("Unresolved compilation problem: \n");
    }
    public void setRootDir(String rootDir) {
        throw new Error("Unresolved compilation problem: \n");
    }
    public String[] getIgnoreExtensions() {
        throw new Error("Unresolved compilation problem: \n");
    }
    public void setIgnoreExtensions(String[] ignoreExtensions) {
        throw new Error("Unresolved compilation problem: \n");
    }

		public String getIndexFile() {
			throw new Error("Unresolved compilation problem: \n");
		}

		public void setIndexFile(String indexFile) {
			throw new Error("Unresolved compilation problem: \n");
		}

}
