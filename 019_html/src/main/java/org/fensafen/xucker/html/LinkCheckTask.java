/*
 * Ant task that checks a site's links by configuring an HtmlTester from its attributes, running it
 * on a start file and logging each reported error at error level. execute needs rootdir. Without
 * an explicit startFile it uses indexfile under rootdir, and it fails the build if that file is
 * missing. When failOnError is set, any error fails the build after all errors are logged.
 */
package org.fensafen.xucker.html;

import java.io.File;
import java.util.List;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class LinkCheckTask extends Task {

	private File rootdir;

	private String indexfile = "index.html";

	private File startFile;

	private boolean failOnError;

	private String[] ignoreExtension;

	private List ignoreExtensionList = new Vector();


	public void execute() {
		log("start");
		if( rootdir==null) {
			throw new BuildException("rootDir not set"+(startFile != null ? startFile.getAbsolutePath() : ""),getLocation());
		}
		if( startFile == null) {
			this.startFile = new File(rootdir,indexfile);
			// Only the default start file is checked for existence; an explicitly set one is
			// passed on as is.
			if( !startFile.exists()) {
				throw new BuildException("startFile not found "+startFile.getAbsolutePath(),getLocation());
			}
		}
		// The list from setIgnoreExtensions becomes an array here; when the list is empty the
		// tester is left with its own default.
		this.ignoreExtension = (String[]) ignoreExtensionList.toArray(new String[ignoreExtensionList.size()]);

		HtmlTester tester = new HtmlTester();
		tester.setRootDir(rootdir.getAbsolutePath());
		if( ignoreExtension.length > 0 ) {
			tester.setIgnoreExtensions(ignoreExtension);
		}
		tester.doCheck(startFile);
		{
			int i;
			HtmlError[] error = tester.getErrors();
			if (error.length > 0) {
				for (i = 0; i < error.length; i++) {
					String message = error[i].getBaseHref() + " not found "+ error[i].getLinkHref();
					log(message,Project.MSG_ERR);
				}
				if (this.failOnError) {
					throw new BuildException("Link Error Found",
							getLocation());
				}
			}
		}

	}

	public void setIgnoreExtensions(String ignore) {
		// Splits on commas with no trimming, so ".cgi, .pl" keeps " .pl" with its space; each call
		// replaces the earlier list.
		String[] tmp = split(",",ignore);
		this.ignoreExtensionList =new Vector();
		for( int i = 0 ; i < tmp.length ; i++ ){
			this.ignoreExtensionList.add(tmp[i]);
		}
	}

	public String getIndexFile() {
		return indexfile;
	}

	public File getRootDir() {
		return rootdir;
	}

	public File getStartFile() {
		return startFile;
	}

	public void setIndexFile(String name) {
		indexfile = name;
	}

	public void setRootDir(File file) {
		rootdir = file;
	}

	public void setStartFile(File file) {
		startFile = file;
	}
	/**
	 * 文字列を任意の分割文字で区切ります。<br>
	 *
	 * @param splitW 分割文字
	 * @param baseW 分割する文字
	 * @return String[] 区切られたと意味の String配列
	 */
	public static String[] split(String splitW,String baseW){

		Vector vec= new Vector(30);

		int findN  = 0;
		int lastN  = 0;

		int spLength = splitW.length();

		for (;;) {

			// Example: split(",", "a,,b,") yields "a", "", "b", "", keeping empty pieces between
			// and after separators, while an empty baseW yields an empty array.
			lastN = baseW.indexOf(splitW,findN);

			if (lastN == -1) {

				if (findN < baseW.length()) {
					//分割文字が後方にないとき
					String lastW = baseW.substring(findN,baseW.length());
					vec.addElement(lastW);

				} else if(baseW.endsWith(splitW)) {
					//最後の文字が分割文字のときの補助
					vec.addElement("");
				}
				break;
			}

			vec.addElement(baseW.substring(findN,lastN));
			findN = lastN + spLength;

		}

		return (String[]) vec.toArray(new String[vec.size()]);

	}

	public boolean isFailOnError() {
		return this.failOnError;
	}

	public void setFailOnError(boolean fail) {
		this.failOnError = fail;
	}

	public File getRootdir() {
		return rootdir;
	}

	public void setRootdir(File file) {
		rootdir = file;
	}


}
