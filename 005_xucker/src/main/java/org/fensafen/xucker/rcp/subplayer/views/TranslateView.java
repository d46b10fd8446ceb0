package org.fensafen.xucker.rcp.subplayer.views;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class TranslateView extends ViewPart {

	public static Log log = LogFactory.getLog(TranslateView.class);	
	/**
	 * The ID of the view as specified by the extension.
	 */
	public static final String ID = TranslateView.class.getName();
	private Browser browser;
	
	private String baseURL="http://www.excite.co.jp/world/english/"; //移動先
	private String queryName="before";
	
	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {
		browser = new Browser(parent, SWT.NONE);
		browser.setUrl(baseURL);
	}

	/**
	 * The text is encoded as Shift_JIS and sent as the "before" query value, so "a&b" becomes
	 * "a%26b" and cannot split the query. On an unsupported encoding, only a stack trace is
	 * printed.
	 */
	public void setText(String s) {
		String q = null;
		try {
			q = URLEncoder.encode(s, "Shift_JIS");
			log.info("query="+q);
			setUrl(baseURL+"?"+queryName+"="+q);
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}
	}
	
	public void setUrl(String url) {
		browser.setUrl(url);
	}
	
	private void hookContextMenu() {
	}
	
	public void setFocus() {
	}
}
