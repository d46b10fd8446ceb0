/*
 * Deletes a file and logs its absolute path, at trace level on success and at warn level on
 * failure, then returns the delete result.
 */
package org.fensafen.xucker.commons.logging;

import java.io.File;

import org.apache.commons.logging.Log;

public class LogUtils {

	public static boolean deleteFileTraceOrWarn(java.io.File file, Log log){
		boolean resultFlg = file.delete();
		if(resultFlg){
			log.trace(new StringBuffer("delete-file:").append(file.getAbsolutePath()).toString());
		}else{
			log.warn(new StringBuffer("delete-file-failed:").append(file.getAbsolutePath()).toString());
		}		
		return resultFlg;
	}
	
	
}
