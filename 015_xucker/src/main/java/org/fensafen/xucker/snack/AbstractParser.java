package org.fensafen.xucker.snack;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads the text that a Snack script prints.
 */
public abstract class AbstractParser {
	public abstract Object parse(Reader read) throws IOException;
}
