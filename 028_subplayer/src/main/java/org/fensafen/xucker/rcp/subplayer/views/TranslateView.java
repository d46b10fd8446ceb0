/*
 * View that embeds an SWT Browser showing a web translation of some text. The URL comes from the
 * TRANSLATE_TEXT pattern, with every %text replaced by the text URL-encoded in Shift_JIS.
 * createPartControl creates the browser, so setText and setUrl can only be used after it has run.
 */
package org.fensafen.xucker.rcp.subplayer.views;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;
import org.fensafen.xucker.rcp.subplayer.SubplayerPlugin;
import org.fensafen.xucker.rcp.subplayer.preferences.WebTranslatePage;

public class TranslateView extends ViewPart {

    public static Log log = LogFactory.getLog(TranslateView.class);    
    public static final String ID = TranslateView.class.getName();

    private Browser browser;

    
    /**
     * For example, a pattern ending in before=%text with the text "a b" becomes before=a+b. If the
     * pattern has no %text, it is returned as is. If the encoding is unsupported, the stack trace
     * is printed and the raw pattern is returned.
     */
    public String getURL(String text) {
        String translate = SubplayerPlugin.getDefault().getPreferenceStore().getString(WebTranslatePage.TRANSLATE_TEXT);
        try {
            log.info(new StringBuffer(String.valueOf(translate)).append(",").append(text).toString());
            translate = StringUtils.replace(translate, WebTranslatePage.TEXT_PATTERN, URLEncoder.encode(text, "Shift_JIS"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return translate;
    }

    /**
     * Creates the browser and opens the translation page.
     */
    public void createPartControl(Composite parent) {
        browser = new Browser(parent, SWT.NONE);
        // Empty text removes the placeholder, so the view opens on the pattern with an empty
        // query.
        browser.setUrl(getURL(""));  
    }
    
    public void setText(String text) {
        setUrl(getURL(text));
    }

    public void setUrl(String url) {
        log.info(new StringBuffer("url:").append(url).toString());
        browser.setUrl(url);
    }
    
    private void hookContextMenu() {
    }

    public void setFocus() {
    }
}
