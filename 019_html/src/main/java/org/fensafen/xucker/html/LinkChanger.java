/*
 * Walks a local HTML site from one page, following relative a-href and img-src links to files
 * under a root directory and recording each link whose target file is missing. doCheck parses a
 * page and hands each distinct link to testAtag or testImagetag. These resolve it through
 * linkToFile and skip paths already in finishList; for an existing HTML file they call startTest,
 * which marks the file and re-enters doCheck. Links with a scheme accepted by isGlobalResource are
 * not resolved. Errors gather in errorList for getErrors, and setRootDir must be called before any
 * check.
 */
package org.fensafen.xucker.html;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.transform.TransformerFactoryConfigurationError;

import org.cyberneko.html.parsers.DOMParser;
import org.fensafen.xucker.io.PathnameUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class LinkChanger {

	private String rootDir;

	/**
	 * Absolute paths of files already visited, so each page is parsed at most once and link cycles
	 * end.
	 */
	private Hashtable finishList = new Hashtable();

	private List errorList = new Vector();

	private String indexFile = "index.html";

	/**
	 * One parser is reused for every page, including pages parsed during recursion.
	 */
	DOMParser domParser;

	Document document;

	private String[] ignoreExtensions = { ".cgi" };

	/**
	 * Per-page set of distinct link values; it is replaced in each doCheck call and again for the
	 * image pass.
	 */
	private Map linkTmpHash;

	public LinkChanger() {
		domParser = new DOMParser();
	}

	public void doCheck(File file) {
		if( System.getProperty("debug") != null ) {
			System.out.println("check:" + file.getAbsolutePath());
		}
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				// Pages are read as MS932; a SAX error is printed and the checks go on with
				// whatever document the parser then holds.
				domParser
						.parse(new InputSource(new InputStreamReader(
								in, "MS932")));
			} catch (SAXException e1) {
				e1.printStackTrace();
			} finally {
				in.close();
			}
			// The document is held in a local before any link is followed, because nested doCheck
			// calls reparse with the same domParser.
			Document document = domParser.getDocument();
			NodeList list = document.getElementsByTagName("a");
			int length = list.getLength();
			// Keying by href drops duplicates, so a page linking three times to one target yields
			// one test and at most one error.
			this.linkTmpHash = new Hashtable();
			for (int i = 0; i < length; i++) {
				Element element = (Element) list.item(i);
				String href = element.getAttribute("href");
				if (href != null && !href.equals("")) {
					this.linkTmpHash.put(href, "");
				}
			}
			// Keys are copied to an array first, since testAtag can recurse into doCheck, which
			// replaces linkTmpHash.
			String[] hrefs = (String[]) this.linkTmpHash.keySet().toArray(
					new String[0]);
			for (int i = 0; i < hrefs.length; i++) {
				testAtag(file, hrefs[i]);
			}
			this.linkTmpHash = new Hashtable();
			NodeList imageList = document.getElementsByTagName("img");
			int imageList_length = imageList.getLength();
			for (int i = 0; i < imageList_length; i++) {
				Element element = (Element) imageList.item(i);
				String src = element.getAttribute("src");
				if (src != null && !src.equals("")) {
					this.linkTmpHash.put(src, "");
				}
			}
			String[] srcs = (String[]) this.linkTmpHash.keySet().toArray(
					new String[0]);
			for (int i = 0; i < srcs.length; i++) {
				testImagetag(file, srcs[i]);
			}
		} catch (TransformerFactoryConfigurationError factoryErr) {
			System.err.println("Configuration Error : "
					+ factoryErr.getMessage());
		} catch (IOException radixErr) {
			System.err.println("Exception : " + radixErr.getMessage());
		}
	}

	public boolean isGlobalResource(String path) {
		if (path.startsWith("http://")) {
			return true;
		} else if (path.startsWith("https://")) {
			return true;
		} else if (path.startsWith("mailto:")) {
			return true;
		} else if (path.startsWith("ftp:")) {
			return true;
		}
		return false;
	}

	private void testAtag(File baseFile, String href) {
		if (href != null && !href.equals("")) {
			String basePath = toPath(baseFile);
			String nonquery = PathnameUtils.getNonQueryAnchorPath(href);
			if (this.isGlobalResource(nonquery)) {
				testGlobalPath(basePath, nonquery);
			} else {
				testLocalPath(basePath, nonquery);
			}
		}
	}

	private void testLocalPath(String basePath, String href) {
		File linkFile = linkToFile(basePath, href);
		if( System.getProperty("debug") != null ) {
			System.out.println("check-file:"+linkFile+" from "+basePath);
		}
		// A null file means the link resolved to another host or its URL was malformed.
		if (linkFile == null) {
			System.out.println("create path faild " + basePath + ":" + href);
		} else if (!this.isFinishTest(linkFile)) {
			if (this.isExistFile(linkFile)) {
				startTest(linkFile);
			} else {
				this.doError(linkFile,basePath,href);
			}
		}
	}

	private void testGlobalPath(String basePath, String href) {
		String tmp = basePath;
		tmp = href;
		// do nothing
	}

	private void doError(File linkFile,String basePath,String href) {
		if (!isIgnoreError(linkFile)) {
			addError(basePath, href);
		}
	}

	private void startTest(File linkFile) {
		// The file is marked before parsing, so a page that links back to itself, directly or
		// through other pages, is not checked again.
		this.addFinishList(linkFile);
		if (this.isHtml(linkFile)) {
			doCheck(linkFile);
		}
	}

	private boolean isExistFile(File linkFile) {
		// linkToFile already swaps an existing directory for its index file, so a directory here
		// is treated as a broken invariant.
		if (linkFile.isFile()) {
			return true;
		} else if (linkFile.isDirectory()) {
			throw new RuntimeException("directory never call");
		}
		return false;
	}

	private void testImagetag(File baseFile, String src) {
		if (src != null && !src.equals("")) {
			String basePath = toPath(baseFile);
			if (!isGlobalResource(src)) {
				File linkFile = linkToFile(basePath, src);
				if( System.getProperty("debug") != null ) {
					System.out.println("check-image:"+(linkFile != null ? linkFile.getAbsolutePath() : null)+" from "+baseFile.getAbsolutePath());
				}
				if (linkFile == null) {
					System.out.println(basePath + ":" + src);
				} else if (!isFinishTest(linkFile)) {
					// An image target only needs to exist, so a directory passes here, and images
					// are never parsed.
					if (!linkFile.exists()) {
						if (!isIgnoreError(linkFile)) {
							addError(basePath, src);
						}
					} else {
						this.addFinishList(linkFile);
					}
				}
			}
		}
	}

	private boolean isIgnoreError(File linkFile) {
		if (this.ignoreExtensions != null) {
			for (int i = 0; i < this.ignoreExtensions.length; i++) {
				// The name is lowercased but the extensions are not, so only lowercase entries
				// such as ".cgi" can match.
				if (linkFile.getName().toLowerCase().endsWith(
						this.ignoreExtensions[i])) {
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}

	private boolean isHtml(File linkFile) {
		String[] htmls = { ".html", ".htm", ".shtml" };
		for (int i = 0; i < htmls.length; i++) {
			if (linkFile.getName().toLowerCase().endsWith(htmls[i])) {
				return true;
			}
		}
		return false;
	}

	private void addFinishList(File linkFile) {
		// Keyed by absolute path, so different relative spellings of one file count once.
		finishList.put(linkFile.getAbsolutePath(), "");
	}

	private boolean isFinishTest(File linkFile) {
		if (finishList.get(linkFile.getAbsolutePath()) != null) {
			return true;
		} else {
			return false;
		}
	}

	private void addError(String basePath, String href) {
		HtmlError err = new HtmlError(basePath, href);
		this.errorList.add(err);
	}

	public HtmlError[] getErrors() {
		return (HtmlError[]) this.errorList.toArray(new HtmlError[errorList
				.size()]);
	}

	public File linkToFile(String base, String path) {
		// An empty path yields the base page itself under rootDir.
		if (path.equals("")) {
			return new File(this.rootDir, base);
		}
		File result = null;
		URL url;
		try {
			url = new URL("http://" + getCurrentHost());
			url = new URL(url, base);
			url = new URL(url, path);
			if (!url.getHost().equals(getCurrentHost())) {
				result = null;
			} else {
				result = new File(this.rootDir, this.fixPath(decodePath(url.getPath())));
				// A directory target is replaced by its index file, "index.html" by default.
				if (result.exists() && result.isDirectory()) {
					result = new File(result, this.getIndexFile());
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return result;
	}
	private String fixPath(String path) {
		String result = path;
		// Any "../" or "./" left in the decoded path is removed before it is joined to rootDir.
		result = result.replaceAll("\\.\\./","");
		result = result.replaceAll("\\./","");
		return result;
	}

	private String getCurrentHost() {
		return "localhost";
	}

	/**
	 * Percent escapes in a link's path become plain characters; a literal '+' stays.
	 */
	static String decodePath(String path) {
		try {
			// The '+' is escaped first because URLDecoder would turn it into a space, so
			// "a+b%20c.html" becomes "a+b c.html". A malformed escape such as "%zz" throws
			// IllegalArgumentException, and the raw path is returned.
			return URLDecoder.decode(path.replaceAll("\\+", "%2B"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return path;
		} catch (IllegalArgumentException e) {
			return path;
		}
	}

	private String toPath(File file) {
		// Gives the file's path relative to rootDir with forward slashes: rootDir "/site" and file
		// "/site/docs/a.html" give "/docs/a.html". A directory gets a trailing "/" so that URL
		// resolution treats it as a folder, and a file outside rootDir gives "".
		File rootFile = new File(this.rootDir);
		if (file.getAbsolutePath().startsWith(
				rootFile.getAbsolutePath())) {
			String path = file.getAbsolutePath().substring(
					rootFile.getAbsolutePath().length());
			if (!path.equals("\\") && file.isDirectory()) {
				path = path + "/";
			}
			return path.replaceAll("\\\\", "/");
		}
		return "";
	}

	public static void main(String args[]) {
		// Arguments are the root directory, then the start file; a start file that is not HTML is
		// only marked, not parsed.
		LinkChanger tester = new LinkChanger();
		tester.setRootDir(args[0]);

		tester.startTest(new File(args[1]));

		HtmlError[] errors = tester.getErrors();
		for (int i = 0; i < errors.length; i++) {
			System.out.println("not found:" + errors[i].getBaseHref() + " "
					+ errors[i].getLinkHref());
		}
	}

	public String getRootDir() {
		return rootDir;
	}

	public void setRootDir(String dir) {
		rootDir = dir;
	}

	public String[] getIgnoreExtensions() {
		return ignoreExtensions;
	}

	public void setIgnoreExtensions(String[] extensions) {
		ignoreExtensions = extensions;
	}

	public String getIndexFile() {
		return indexFile;
	}

	public void setIndexFile(String name) {
		indexFile = name;
	}

}
