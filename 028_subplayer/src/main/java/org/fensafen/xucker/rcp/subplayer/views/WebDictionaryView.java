/*
 * View with its own browser that shows a dictionary lookup. It works like TranslateView but reads
 * the TRANSLATE_WORD pattern and logs at trace level. Every URL it loads is built by getURL from
 * that preference, and createPartControl has to run before setText or setUrl, since the browser is
 * created there.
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

public class WebDictionaryView extends ViewPart {

    public static Log log = LogFactory.getLog(WebDictionaryView.class);    
    public static final String ID = WebDictionaryView.class.getName();

    private Browser browser;
    /**
     * Not opened: the start page, like every lookup, comes from the TRANSLATE_WORD preference
     * pattern, so that a setting points it at another host.
     */
    private String baseURL = "http://dictionary.goo.ne.jp/search.php";
    private String queryName = "MT";

    /**
     * Creates the browser and opens the dictionary page.
     */
    public void createPartControl(Composite parent) {
        browser = new Browser(parent, SWT.NONE);
        // Opening with empty text loads the word pattern with %text removed.
        browser.setUrl(getURL(""));  
    }
    
    /**
     * Every %text in the pattern is replaced with the Shift_JIS URL encoding of the text. For
     * example, MT=%text with the word "cat" gives MT=cat, while non-ASCII characters become
     * percent-escaped Shift_JIS bytes. If the encoding is unsupported, the stack trace is printed
     * and the unreplaced pattern is returned.
     */
    public String getURL(String text) {
        String translate = SubplayerPlugin.getDefault().getPreferenceStore().getString(WebTranslatePage.TRANSLATE_WORD);
        try {
            log.trace(new StringBuffer(String.valueOf(translate)).append(",").append(text).toString());
            translate = StringUtils.replace(translate, WebTranslatePage.TEXT_PATTERN, URLEncoder.encode(text, "Shift_JIS"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return translate;
    }
    
    public void setText(String text) {
        setUrl(getURL(text));
    }
    
    /**
     * The URL is passed to the browser unchanged, so callers that skip getURL must encode any
     * query themselves.
     */
    public void setUrl(String url) {
        log.trace(url);
        browser.setUrl(url);
    }

    private void hookContextMenu() {
    }

    public void setFocus() {
    }
}
