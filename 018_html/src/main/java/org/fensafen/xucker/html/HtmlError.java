/*
 * Holds one broken link reported by HtmlTester: the root-relative path of the page that contains
 * it, the href or src exactly as written in that page, and the root directory in force when it was
 * recorded.
 */
package org.fensafen.xucker.html;

/**
 * リンクに問題があるタグを表すクラス・
 * HtmlTesterからの戻り値として用いる
 * baseHrefはリンクタグを保持しているファイルのパスである。
 * linkHrefはリンクタグに記述されているURLである。
 *
 */
public class HtmlError {
    
    public String getRootDir() {
        return rootDir;
    }
    
    public void setRootDir(String rootDir) {
        this.rootDir = rootDir;
    }

    private String baseHref, linkHref, rootDir;
    
    public HtmlError(String basePath,String href) {
        baseHref=basePath;linkHref = href;
    }
    
    public String getBaseHref() {
        return baseHref;
    }
    public String getLinkHref() {
        return linkHref;
    }
    public void setBaseHref(String aBaseHref) {
        baseHref = aBaseHref;
    }
    public void setLinkHref(String aLinkHref) {
        linkHref = aLinkHref;
    }
}
