/*
 * Turns one input file and its target into a command line for the converter, adding "-ext" when
 * the WAVE_FORMAT_EXTENSIVE value is true, then records a result row of outcome, file name and
 * parent directory.
 */
package org.fensafen.xucker.wmatopcm;

import java.io.File;

import org.fensafen.xucker.commons.swt.series.ResultData;
import org.fensafen.xucker.commons.swt.series.wfs.WrapperExecuter;

public class WmaToPcmExecuter extends WrapperExecuter {

	protected void setResultValue(ResultData data, String execmsg, File orginalFile, File inputFile, File targetFile) {
		// Success is judged only by whether the target file exists after the run; execmsg is not
		// consulted.
		if (targetFile.exists()) {
			data.setValue(resultLabel[0], "成功");
		} else {
			data.setValue(resultLabel[0], "失敗");
		}
		data.setValue(resultLabel[1], targetFile.getName());
		data.setValue(resultLabel[2], targetFile.getParent());
	}

	protected String[] createArgs(File file, File targetFile) {
		String args[] = null;
		if (isTrueValue(WmaToPcmWrapper.WAVE_FORMAT_EXTENSIVE)) {
			args = new String[] { commandPath, file.getAbsolutePath(), targetFile.getAbsolutePath(), "-ext" };
		} else {
			args = new String[] { commandPath, file.getAbsolutePath(), targetFile.getAbsolutePath() };
		}
		return args;
	}

}
