/*
 * Crawls a local site from one HTML page, following a-tag links depth-first and recording links
 * and images whose target file does not exist. doCheck parses a page with parseHtmlDataSax and
 * marks it visited in finishList. It then sends each href through testAtag and testLocalPath,
 * which call startTest and so doCheck again for linked HTML that exists; images go through
 * testImagetag and linkToFile. Visited files are keyed by absolute path, so within one crawl each
 * page is parsed at most once and link cycles end. Missing targets become HtmlError entries read
 * back with getErrors, and setRootDir should be called before doCheck because path mapping and
 * error paths depend on rootDir and rootFile.
 */
package org.fensafen.xucker.html;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.xerces.parsers.AbstractSAXParser;
import org.cyberneko.html.parsers.DOMParser;
import org.cyberneko.html.parsers.SAXParser;
import org.w3c.dom.Document;
import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * HTMLページをチェックするロジック・
 * 内部にに巡回済みファイルのハッシュテーブルとリンク切れデータのリストを持つ。
 * HtmlErrorクラスのリストを返す。
 *
 * 使い方
 * addFinishListで開始ファイルを巡回済みとして登録し、doCheckでチェックを行い、
 * getErrorsでリンク切れのデータを取得する。
 */
public class HtmlTester {
    /**
     * Empty by default, in which case linkToFile and toPath treat paths as plain file paths
     * instead of root-relative ones.
     */
    private String rootDir="";
    /**
     * Set of visited absolute paths, with unused empty-string values; it holds parsed pages and
     * link or image targets that were found to exist, never targets found missing.
     */
    private Hashtable finishList;
    private List errorList;
    /**
     * Tried in this order when a link names a directory; the first one that exists wins.
     */
    private String[] indexFile = {"index.htm","index.shtml","index.html"};
    DOMParser domParser ;
    Document document;
    /**
     * File-name suffixes whose missing targets are not reported; they are matched against the
     * lower-cased file name.
     */
    private String[] ignoreExtensions;
    /**
     * The absolute and relative flags select which link forms are followed; the image, html and
     * other flags select which kinds of target are checked, and testImageFile also turns img
     * scanning on or off.
     */
    private boolean testAbsolutePath=true,testImageFile=true,testRelativePath=true,testHtmlFile=true,testOtherFile=true;
    /**
     * When false, a link whose target directory does not begin with the linking page's directory
     * is skipped, so the crawl only goes downward from each page.
     */
    private boolean testUpperPath = false;
    /**
     * Kept in step with rootDir by setRootDir; toPath needs it whenever rootDir is non-empty.
     */
    File rootFile;
    /**
     * Per-page sets of href and src values, replaced at the start of each parseHtmlDataSax call;
     * reuse across recursion holds because they are copied into an HtmlData before any link is
     * followed.
     */
    Hashtable hrefHash,srcHash;
    public HtmlTester() {
        finishList = new Hashtable();
        errorList	=	new Vector();
        ignoreExtensions = new String[]{".cgi",".php",".jsp"};
        domParser = new DOMParser();
    }
    
    /**
     * Result of parsing one page: the distinct href values of a tags and src values of img tags.
     */
    public class HtmlData{

        
        public String[] hrefs,srcs;
        public String[] getHrefs() {
            return hrefs;
        }
        public void setHrefs(String[] hrefs) {
            this.hrefs = hrefs;
        }
        public String[] getSrcs() {
            return srcs;
        }
        public void setSrcs(String[] srcs) {
            this.srcs = srcs;
        }
        
    }
    
    private boolean debug = false;
    
    /**
     * Uses the NekoHTML SAX parser with a SAX1 DocumentHandler, where only startElement does work.
     * Each value appears once in the arrays, in hash order rather than page order. Read and parse
     * exceptions are printed and the values gathered so far are still returned, so an unreadable
     * file yields empty arrays and no error entry.
     */
    public HtmlData parseHtmlDataSax(File file) {
        if(debug) System.out.println("parse:"+file.getAbsolutePath());

    	SAXParser parser = new SAXParser();

    	hrefHash=new Hashtable();
    	srcHash =new Hashtable();

    	((AbstractSAXParser)parser).setDocumentHandler(new DocumentHandler() {

    		public void endDocument() throws SAXException {
    		}
    		public void startDocument() throws SAXException {
    		}
    		public void characters(char[] ch, int start, int length)
    		throws SAXException {
    		}
    		public void ignorableWhitespace(char[] ch, int start, int length)
    		throws SAXException {
    		}
    		public void endElement(String name) throws SAXException {
    		}
    		public void setDocumentLocator(Locator locator) {
    		}
    		public void processingInstruction(String target, String data)
    		throws SAXException {
    		}
    		public void startElement(String name, AttributeList atts) throws SAXException {
    			// Tag names are compared case-insensitively, so both <A HREF> and <a href> are
    			// found; attributes that are absent or empty are dropped.
    			if(name.toLowerCase().equals("a")){
    				String value = atts.getValue("href");
    				if(debug) System.out.println("href="+value);
    				if(value!=null && !value.equals("")){
    					hrefHash.put(value,"");
    				}	
    			} else if(name.toLowerCase().equals("img")){
    				String value = atts.getValue("src");
    				if(value!=null && !value.equals("")){
    					srcHash.put(value,"");
    				}
    				
    			}
    		}
    	});

    	BufferedReader br = null;
    	try {
    		// The file is always decoded as MS932, whatever charset the page declares.
    		br = new BufferedReader(new InputStreamReader(new FileInputStream(file),"MS932"));
    		((AbstractSAXParser)parser).parse(new InputSource(br));
    	} catch (SAXException e) {
    		e.printStackTrace();
    	} catch (UnsupportedEncodingException e) {
    		e.printStackTrace();
    	} catch (FileNotFoundException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	} finally {
    		try { if(br!=null) br.close(); } catch (IOException e) { e.printStackTrace(); }
    	}
    	HtmlData result = new HtmlData();
    	
    	result.setHrefs((String[])hrefHash.keySet().toArray(new String[hrefHash.size()]));
    	result.setSrcs( (String[])srcHash.keySet().toArray( new String[srcHash.size()] ));
    	
    	return result;
    }
              
    //メインロジック
    public void doCheck(File file) {
        if(debug) System.out.println("parse:"+file.getAbsolutePath());
        // The page is marked visited after parsing but before its links are followed, so a link
        // back to it from a descendant page does not parse it again.
        HtmlData htmlData=parseHtmlDataSax(file);
        addFinishList(file);
        //まずは、aタグをチェック
        String[] hrefs = htmlData.getHrefs();
        String[] srcs = null;
        // For hrefs, the absolute and relative flags are applied inside testAtag; for images they
        // are applied here, and only when testImageFile is set.
        for(int i=0; i<hrefs.length; i++) {
	        testAtag(file, hrefs[i]);
        }
        hrefs = null;
        //画像をチェック
        if(this.testImageFile ){
	        srcs = htmlData.getSrcs();
	        for(int i=0; i<srcs.length; i++) {
	            if(URLPathNameUtil.isAbsolutePath(srcs[i])) {
	                if(this.testAbsolutePath){
	                    testImagetag(file, srcs[i]);
	                }
	            } else {
	                if(this.testRelativePath){
		                testImagetag(file, srcs[i]);
	                }
	            }
	        }
	        srcs = null;
        }
   }
        
    /**
     * The href is reduced by getNonQueryAnchorPath before classification. Remote URLs go to
     * testGlobalPath, and local ones go to testLocalPath when the matching absolute or relative
     * flag is on; an empty reduced value is only logged in debug mode.
     */
    private void testAtag(File baseFile, String href) {
        if(href==null || href.equals(""))
            return;
        //Anchor付きのURLの場合、「#」以降をはずす
        String hrefNonAnchor = URLPathNameUtil.getNonQueryAnchorPath(href);
        if(!hrefNonAnchor.equals("")) {
            //リモートパスかどうか調べる
            if(URLPathNameUtil.isRemotePath(hrefNonAnchor)) {
                testGlobalPath(baseFile,hrefNonAnchor) ;
            } else {
                //相対パスか、絶対パスか。
                if(URLPathNameUtil.isAbsolutePath(hrefNonAnchor)) {
                    if(this.testAbsolutePath){
                    	//rootDirをもとに、特定のfileを取得する。取得できなければエラーとする。
                    	testLocalPath(baseFile,hrefNonAnchor);
                    }
                } else {
                    //baseFileをベースとして相対から、Fileを割り出す。
                    if(this.testRelativePath){
	                    testLocalPath(baseFile,hrefNonAnchor);
                    }
                }
            }
        } else {
            if(debug)System.out.println("parse anquer"+href);
        }
    }
  
    //HTMLのaタグのような場所からファイルを特定する処理
    private void testLocalPath(File baseFile,String href) {
        //baseFileの親ファイルと、URL指定のものを混ぜたものになる。
    	File linkFile=null;	//リンク先のファイル
    	
        File rootFile = null;
        if(rootDir!=null) {
        	rootFile = new File(rootDir);
        }
        // The href is decoded before resolving, and a directory target is replaced by its index
        // file, so the existence check below sees a file.
        linkFile = URLPathNameUtil.parseURLPathFile(rootFile, baseFile, null, LinkChanger.decodePath(href));
        if(linkFile!=null && linkFile.isDirectory()) {
        	linkFile = toIndexFile(linkFile);
        }
        
        if(debug)System.out.println("check-file:"+linkFile+ " from "+ baseFile);
        if(linkFile==null) {
            if(debug)System.out.println("create path faild "+baseFile+":"+href);
        } else {
            //上位ディレクトリ
            if(isUpperPath(baseFile,linkFile) && !this.testUpperPath){
                return;
            }
            //画像
            if(isImageFile(linkFile) && !this.testImageFile){
                return;
            }
            //HTML
            if(isHtml(linkFile) && !testHtmlFile){
                return;
            }
            //その他
            if(!isHtml(linkFile) && !isImageFile(linkFile) && !testOtherFile ){
            	return;
            }
            
            
            // Visited targets are skipped. An existing target is marked visited and crawled if it
            // is HTML; a missing one is not marked, so every page that links to it records its own
            // error.
            if(!isFinishTest(linkFile)) {
                if(isExistFile(linkFile)) {
                    if(debug)System.out.println("linkfile exits:"+linkFile+" from " + baseFile);
	                startTest(linkFile);
                } else {
                    if(debug)System.out.println("linkfile not found:"+linkFile+" from " + baseFile);
                    //ローカルパスの場合、見つからなければエラーとする
                    if(href.equals(""))
                        throw new RuntimeException("problem happen "+href);
                    doError(linkFile,toPath(baseFile),href);
                }
            }
        }
    }
    
    /**
     * Compares parent directory paths as strings: the link counts as upper when its parent does
     * not begin with the base file's parent, which covers ancestor and sibling directories but not
     * subdirectories.
     */
    private boolean isUpperPath(File baseFile,File linkFile)
    {
    	String baseParent = baseFile.getAbsoluteFile().getParent();
    	String linkParent = linkFile.getAbsoluteFile().getParent();
    	
    	return !linkParent.startsWith(baseParent);
    }
    
    
    
    
    /**
     * Returns the first index name in the directory when none of them exists, so the link counts
     * as missing.
     */
    private File toIndexFile(File linkFile)
    {
        File result=new File(linkFile,indexFile[0]);
        for(int i=0;i<indexFile.length;i++)
        {
            File tmp=new File(linkFile,indexFile[i]);
            if(tmp.exists()){
                return tmp;
            }
        }
        return result;
    }
    
    /**
     * Remote links are only logged in debug mode and never produce errors.
     */
    private void testGlobalPath(File basePath,String href) {
        //リモートパスのチェックは未実装
        if(debug) System.out.println("not not implemented "+basePath+","+href);
    }
    
    private void doError(File linkFile,String basePath,String href) {
        // The error keeps the linking page's path from toPath and the href as written, not the
        // resolved file.
        if(!isIgnoreError(linkFile))	addError(basePath,href);
    }
    
    /**
     * Marks the target visited before crawling it, which stops cycles between pages.
     */
    private void startTest(File linkFile) {
        addFinishList(linkFile);
        //htmlか
        if(isHtml(linkFile))
            doCheck(linkFile);
    }

    /**
     * Expects a non-directory, because testLocalPath converts directories to index files first; a
     * directory that still arrives throws RuntimeException and ends the crawl, except in debug
     * mode, where it counts as missing.
     */
    private boolean isExistFile(File linkFile) {
        //ファイルが存在するか
        if(linkFile.isFile()){
            return true;
        }
        //ディレクトリはここに来ない想定
        else if(linkFile.isDirectory()){
            if(debug) return false;
            else throw new RuntimeException("directory never call");
        }
                
        return false;
    }

    private void testImagetag(File baseFile,String src) {
        if(src == null || src.equals("")){
        	return;
        }

        // basePath is the page's root-relative path from toPath, the form linkToFile expects as
        // its base. Remote sources are skipped entirely, and unlike a-tag links, no upper-path,
        // HTML or other-file filter applies.
        String basePath = toPath(baseFile);
        //リモートパスでない場合
        if(!URLPathNameUtil.isRemotePath(src)) {
        	//baseFileの親ファイルと、src指定のものを混ぜたものになる。
        	File linkFile=linkToFile(basePath,src);
        	
        	if(debug && linkFile!=null) System.out.println("check-image:"+linkFile.getAbsolutePath()+" from "+ baseFile.getAbsolutePath());
        	
        	if(linkFile==null){
        		if(debug) System.out.println(basePath+":"+src);
        	} else {
	            //すでに確認済でなければ
	            if(!isFinishTest(linkFile)){
	                // Existing images are marked visited so later pages skip them; missing ones
	                // stay unmarked and are reported from each page that uses them, unless their
	                // extension is ignored.
	                if(!linkFile.exists()) {
	                    if(!isIgnoreError(linkFile)){
	                    	if(debug) System.out.println("imgError:"+linkFile.getAbsolutePath()+" from "+ baseFile.getAbsolutePath() +" src="+src);
	                        addError(basePath,src);
	                    }
	                } else {
	                    addFinishList(linkFile);
	                }
	            }
        	}
        }
    }
    private boolean isIgnoreError(File linkFile) {
        // A null list ignores nothing. The name is lower-cased but entries are used as given, and
        // an empty entry matches every name, so it suppresses all errors.
        if(ignoreExtensions!=null)
        {
            for(int i=0;i<ignoreExtensions.length;i++) {
                if(linkFile.getName().toLowerCase().endsWith(ignoreExtensions[i]))
                    return true;
            }
            return false;			
        }else
        {
            return false;
        }
    }

    /**
     * Suffix check on the lower-cased name; these three suffixes decide whether startTest crawls a
     * target.
     */
    private boolean isHtml(File linkFile) {
        //拡張子
        String[] htmlsKakutyousi= {".html",".htm",".shtml"}; 
        for(int i=0;i<htmlsKakutyousi.length;i++) {
            if(linkFile.getName().toLowerCase().endsWith(htmlsKakutyousi[i]))
                return true;
        }
        return false;
    }
    /**
     * Only these four suffixes count as images for the testImageFile filter in testLocalPath.
     */
    private boolean isImageFile(File linkFile) {
        //拡張子
        String[] htmlsKakutyousi= {".gif",".png",".jpg",".jpeg"}; 
        for(int i=0;i<htmlsKakutyousi.length;i++) {
            if(linkFile.getName().toLowerCase().endsWith(htmlsKakutyousi[i]))
                return true;
        }
        return false;
    }
    
    
    private void addFinishList(File file) {
        finishList.put(file.getAbsolutePath(),"");
    }
    
    private boolean isFinishTest(File linkFile) {
        if(finishList.get(linkFile.getAbsolutePath())!=null)
            return true;
        return false;
    }
    /**
     * チェック済みのファイルのパス一覧を返す。
     */
    public String[] getCheckedFiles() {
        // Lists visited pages and existing targets, in hash order.
        String[] paths = (String[])finishList.keySet().toArray(new String[finishList.size()]);
        return paths;
    }
    private void addError(String basePath,String href) {
        HtmlError err = new HtmlError(basePath,href);	//リンクの問題を扱うクラス
        err.setRootDir(rootDir);
        errorList.add(err);
    }

    public HtmlError[] getErrors() {
        return (HtmlError[]) errorList.toArray(new HtmlError[errorList.size()]);
    }

    
    /**
     * Cache keyed by base + "_" + path; linkToFile stores only results that exist and are
     * directories, after index-file substitution.
     */
    public Hashtable linkToFileHash=new Hashtable();
    
    public File linkToFile(String base,String path){
    	if(path.equals("")){
    		return new File(rootDir,base);
    	}
    	
    	File result = (File)linkToFileHash.get(base+"_"+path);
    	if(result!=null)
    		return result;
    	
    	if(rootDir!=null && !rootDir.equals("")){
	    	//ベースとなるファイルは文字列で管理する。
	        try {        
	            URL aURL = new URL("http://"+(getCurrentHost()));
	            
	            aURL = new URL(aURL,base);
	            aURL = new URL(aURL,path);
	            
	            if(!aURL.getHost().equals(this.getCurrentHost())){
	                result=null;
	            } else {
	                // fixPath removes any ./ or ../ still left after URL resolution; for example,
	                // /../x.gif becomes /x.gif.
	                result= new File(rootDir,fixPath(LinkChanger.decodePath(aURL.getPath())));
	                if(result.exists() && result.isDirectory()){
		                for(int i=0;i<indexFile.length;i++)
		                {
		                    File tmp=new File(result,indexFile[i]);
		                    if(tmp.exists()){
		                        result=tmp;
		                        break;
		                    }
		                }
		                linkToFileHash.put(base+"_"+path,result);
	                }
	            }
	        } catch (MalformedURLException e) {
	        	// result is still null from the cache miss, so a malformed URL returns null after
	        	// printing the details.
	        	System.out.println("base="+base+" href="+path);
	        	e.printStackTrace();
	        }
    	} else {
    		// Without a rootDir, createPath joins path to base; a trailing slash marks a
    		// directory, answered with its first existing index file, or null when none exists.
    		String retPath = URLPathNameUtil.createPath(base,path);
    		if(path.endsWith("/"))
    		{
                for(int i=0;i<indexFile.length;i++)
                {
                    File tmp=new File(retPath,indexFile[i]);
                    if(tmp.exists()){
                        result=tmp;
                        break;
                    }
                }	
    			
    		} else {
    			result = new File(retPath);
    		}
    	}
        if(debug && result!=null) System.out.println("linkTofile-result:"+result.getAbsolutePath());
        return result;
    }
    /**
     * Deletes every ../ and ./ substring anywhere in the path, not just leading ones.
     */
    private String fixPath(String path) {
        //../と./を取り除く
        if(path.indexOf("./") != -1){
            String result = path.replaceAll("\\.\\./","");
            return result.replaceAll("\\./","");	
        }
        return path;
    }
    /**
     * Fixed host that only serves as the base for relative URL resolution in linkToFile.
     */
    private String getCurrentHost() {
        return "localhost";
    }
    /**
     * Returns the path relative to rootFile with forward slashes: root C:\site and file
     * C:\site\docs\a.html give /docs/a.html, and a directory gets a trailing slash. A file outside
     * the root gives an empty string, and without a rootDir the absolute path is returned.
     */
    private String toPath(File linkFile) {
        
        if(rootDir!=null && !rootDir.equals("")) {
            if(linkFile.getAbsolutePath().startsWith(rootFile.getAbsolutePath())){
                String path = linkFile.getAbsolutePath().substring(rootFile.getAbsolutePath().length());
                if(!path.equals("\\")){
                    if(linkFile.isDirectory())
                        path+="/";
                }
                return path.replace('\\','/');
            }else{
                return "";
            }
        } else {
            String path = linkFile.getAbsolutePath();
            return path;
        }
    }
    /**
     * Command-line use: args[0] is the root directory and args[1] the start page; each missing
     * link is printed with its page path and href.
     */
    public static void main(String[] args) {
        HtmlTester tester = new HtmlTester();
        tester.setRootDir(args[0]); //テスト対象のルートディレクトリ
        File linkFile = new File(args[1]);
        tester.addFinishList(linkFile); //既にテスト済のファイルとして登録するものを最初に追加
        tester.doCheck(linkFile);
        HtmlError[] errs= tester.getErrors();
        for(int i=0; i<errs.length; i++){
            System.out.println("not found:"+
            		    errs[i].getBaseHref()+" "+
            		    errs[i].getLinkHref()
            );
        }
    }
    public String getRootDir() {
        return rootDir;
    }
    /**
     * Also rebuilds rootFile, which toPath depends on; a null argument fails in the File
     * constructor.
     */
    public void setRootDir(String rootDir) {
        if(debug)System.out.println("set root dir:"+rootDir);
        this.rootDir = rootDir;
        this.rootFile=new File(this.rootDir);
    }
    public String[] getIgnoreExtensions() {
        return ignoreExtensions;
    }
    public void setIgnoreExtensions(String[] ignoreExtensions) {
        this.ignoreExtensions = ignoreExtensions;
    }
    
    /**
     * Besides console output, debug mode makes a directory that reaches isExistFile count as
     * missing instead of throwing.
     */
    public void setDebug(boolean debug)
    {
        this.debug = debug;
    }
    public boolean isTestAbsolutePath() {
        return testAbsolutePath;
    }
    public void setTestAbsolutePath(boolean testAbsolutePath) {
        this.testAbsolutePath = testAbsolutePath;
    }
    public boolean isTestHtmlFile() {
        return testHtmlFile;
    }
    public void setTestHtmlFile(boolean testHtmlFile) {
        this.testHtmlFile = testHtmlFile;
    }
    public boolean isTestImageFile() {
        return testImageFile;
    }
    public void setTestImageFile(boolean testImageFile) {
        this.testImageFile = testImageFile;
    }
    public boolean isTestOtherFile() {
        return testOtherFile;
    }
    public void setTestOtherFile(boolean testOtherFile) {
        this.testOtherFile = testOtherFile;
    }
    public boolean isTestRelativePath() {
        return testRelativePath;
    }
    public void setTestRelativePath(boolean testRelativePath) {
        this.testRelativePath = testRelativePath;
    }
		public boolean isTestUpperPath() {
			return testUpperPath;
		}
		public void setTestUpperPath(boolean testUpperFile) {
			this.testUpperPath = testUpperFile;
		}
    
}
