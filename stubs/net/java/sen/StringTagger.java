package net.java.sen;

import java.io.File;
import java.io.IOException;
import java.util.List;

import com.atilika.kuromoji.ipadic.Tokenizer;

/**
 * Stand-in for the Sen 1.2 morphological analyzer, which no registry serves: only the members this
 * program calls. The analysis is Kuromoji's with its IPADIC dictionary (the dictionary Sen used);
 * the configuration file must exist, as Sen reads it, but its content is not used.
 */
public class StringTagger {
	private final Tokenizer tokenizer;

	private StringTagger(Tokenizer tokenizer) {
		this.tokenizer = tokenizer;
	}

	public static StringTagger getInstance(String confPath) throws IOException {
		if (!new File(confPath).isFile()) {
			throw new IOException("sen configuration not found: " + confPath);
		}
		return new StringTagger(new Tokenizer());
	}

	public Token[] analyze(String text) throws IOException {
		List<com.atilika.kuromoji.ipadic.Token> list = tokenizer.tokenize(text);
		Token[] tokens = new Token[list.size()];
		for (int i = 0; i < tokens.length; i++) {
			com.atilika.kuromoji.ipadic.Token t = list.get(i);
			tokens[i] = new Token(t.getSurface(), orNull(t.getReading()), orNull(t.getPronunciation()));
		}
		return tokens;
	}

	/** IPADIC marks a missing reading with "*"; Sen gives null. */
	private static String orNull(String value) {
		return value == null || value.equals("*") ? null : value;
	}
}
