package org.fensafen.xucker.html;

import java.io.File;

import org.fensafen.xucker.io.PathnameUtils;

/**
 * Turns the paths written in a page's links into files.
 */
public class URLPathNameUtil {
	public static String getNonQueryAnchorPath(String href) {
		return PathnameUtils.getNonQueryAnchorPath(href);
	}

	/**
	 * A path with a scheme ("http:", "mailto:") or a host ("//host/a.html").
	 */
	public static boolean isRemotePath(String path) {
		return path.startsWith("//") || path.matches("[a-zA-Z][a-zA-Z0-9+.-]+:.*");
	}

	/**
	 * A path from the site's root, such as "/img/a.png".
	 */
	public static boolean isAbsolutePath(String path) {
		return path.startsWith("/");
	}

	/**
	 * The file a link names: a root path below rootFile, any other path below baseHref (a path
	 * from the root, when the page gives one) or else beside baseFile. Null for a root path when
	 * there is no root folder.
	 */
	public static File parseURLPathFile(File rootFile, File baseFile, String baseHref, String href) {
		File dir;
		if (isAbsolutePath(href)) {
			if (rootFile == null || rootFile.getPath().equals("")) {
				return null;
			}
			dir = rootFile;
		} else if (baseHref != null) {
			dir = parseURLPathFile(rootFile, baseFile, null, baseHref);
		} else {
			dir = baseFile.getAbsoluteFile().getParentFile();
		}
		return dir == null ? null : new File(dir, href).toPath().normalize().toFile();
	}

	/**
	 * The path of a file that path names from the page at base: "/site/a/b.html" and "../c.png"
	 * give "/site/c.png".
	 */
	public static String createPath(String base, String path) {
		return new File(new File(base).getParentFile(), path).toPath().normalize().toString();
	}
}
