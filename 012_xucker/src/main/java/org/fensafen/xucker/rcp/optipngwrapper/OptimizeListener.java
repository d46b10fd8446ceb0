package org.fensafen.xucker.rcp.optipngwrapper;

import java.io.File;

/**
 * Told by OptiPNGExecuter when it starts on a file or folder and when a file is optimized.
 */
public interface OptimizeListener {
	public void optimizeStart(File input, File output);

	public void optimizeEnd(File input, File output, long preSize, long endSize);
}
