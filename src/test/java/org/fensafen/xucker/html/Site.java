package org.fensafen.xucker.html;

import java.io.File;
import java.nio.file.Files;

/**
 * A small made-up site: good and broken links and images, a root path, a link to the upper level, a
 * script link and a link with an escaped space.
 */
public class Site {
	public static File make(File root) throws Exception {
		new File(root, "sub").mkdirs();
		new File(root, "img").mkdirs();
		Files.writeString(new File(root, "img/logo.png").toPath(), "x");
		Files.writeString(new File(root, "a b.html").toPath(), "<html></html>");
		Files.writeString(new File(root, "index.html").toPath(), "<html><body><a href=\"sub/page.html#top\">page</a>"
				+ "<a href=\"missing.html\">gone</a><a href=\"http://example.invalid/\">x</a><a href=\"#top\">top</a>"
				+ "<a href=\"a%20b.html\">space</a><a href=\"form.cgi\">script</a>"
				+ "<img src=\"img/logo.png\"><img src=\"img/none.png\"></body></html>");
		Files.writeString(new File(root, "sub/page.html").toPath(), "<html><body><a href=\"../index.html\">home</a>"
				+ "<a href=\"/sub/also-missing.html\">abs</a><img src=\"../img/gone.gif\"></body></html>");
		return new File(root, "index.html");
	}
}
