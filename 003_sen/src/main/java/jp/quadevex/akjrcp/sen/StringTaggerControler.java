/*
 * Runs Sen morphological analysis on text and rebuilds it from the tokens as reading,
 * pronunciation or surface form. It can also cut long text into pieces by pronunciation length.
 * split works through four levels: the whole text, then chunks ending in 。, then chunks ending in
 * 、, then greedy packing of tokens. It goes down a level only while a piece's length is at least
 * maxlength. Length is the pronunciation length of each token, or its surface length when it has
 * no pronunciation.
 */
package jp.quadevex.akjrcp.sen;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.java.sen.StringTagger;
import net.java.sen.Token;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Senの解析結果から読みや発音に変換します.
 */
public class StringTaggerControler {

    Log log = LogFactory.getLog(StringTaggerControler.class);

    /**
     * Supplied by the constructor; every method that takes raw text calls analyze on it.
     */
    protected StringTagger tagger;

    /**
     * mixString compares type only with READING and PRONUNCIATION, so BASE, like any other value,
     * yields the surface form.
     */
    public static final String READING = "reading";

    public static final String PRONUNCIATION = "pronunciation";

    public static final String BASE = "base";

    public StringTaggerControler(StringTagger tagger) {
        this.tagger = tagger;
    }

    /** Tokenで分割した文の後に空白を付けるか */
    private boolean importSplitSpace = true;

    /**
     * splitMaru and splitTen compare these with each token's toString, so a split happens only
     * where the punctuation mark is a token by itself.
     */
    public static final String MARU = "\u3002";

    public static final String TEN = "\u3001";

    /**
     * 発音の長さがmaxlength未満になるように文を分割します。
     * 
     * @param text
     *            <code>String</code>
     * 
     * @return 分割した文
     * 
     * @throws IOException
     *             the iO exception
     */
    public String[] split(String text, int maxlength, String type)
            throws IOException {// NO_UCD
        // A piece whose length equals maxlength is still split further, because every level tests
        // with >=; for example, with maxlength 10, sentences of length 6 and 9 totalling 15 come
        // back as two strings.
        List<String> textList = new ArrayList<>();
        Token[] tokens = tagger.analyze(text);
        StringBuffer readingString = new StringBuffer();
        // textのPronunciationの長さがmaxlength未満の場合はそのまま返す。
        if (getPronunciationLength(tokens) >= maxlength) {
            // 。で分割。
            // 分割後の文でPronunciationの長さがmaxlength未満の場合はそのまま追加する。
            List<Token[]> maruList = splitMaru(tokens);
            // Each 。 chunk is handled on its own: a short one is added whole, with its 。 still
            // attached.
            for (int i = 0; i < maruList.size(); i++) {
                Token[] maruTokens = maruList.get(i);
                if (getPronunciationLength(maruTokens) >= maxlength) {
                    // 、で分割。
                    // 分割後の文でPronunciationの長さがmaxlength未満の場合はそのまま追加する。
                    List tenList = splitTen(maruTokens);
                    for (int j = 0; j < tenList.size(); j++) {
                        Token[] tenTokens = (Token[]) tenList.get(j);
                        if (getPronunciationLength(tenTokens) >= maxlength) {
                            // 分割後の文でPronunciationの長さがmaxlength以下になるまで一つのTokenずつ追加する。
                            List tokenList = splitToken(tenTokens, maxlength);
                            for (int k = 0; k < tokenList.size(); k++) {
                                Token[] tokengroup = (Token[]) tokenList.get(k);
                                String space = "";
                                if (importSplitSpace) {
                                    space = " ";
                                }
                                textList.add(mixString(tokengroup, type) + space);
                            }
                        } else {
                            textList.add(mixString(tenTokens, type));
                        }
                    }
                } else {
                    textList.add(mixString(maruTokens, type));
                }
            }
        } else {
            // Text shorter than maxlength comes back as a single-element array.
            textList.add(mixString(tokens, type));
        }
        return textList.toArray(new String[textList.size()]);
    }

    /**
     * Each chunk ends with its 。 token, and any tail without one becomes the last chunk; [A, 。, B]
     * gives [[A, 。], [B]], and an empty array gives an empty list.
     */
    public List<Token[]> splitMaru(Token[] tokens) {
        List<Token[]> tokenList = new ArrayList<>();
        List<Token> tmpList = new ArrayList<>();
        for (int i = 0; i < tokens.length; i++) {
            if (tokens[i].toString().equals(MARU)) {
                tmpList.add(tokens[i]);
                tokenList.add(tmpList.toArray(new Token[tmpList.size()]));
                // Empties the buffer for the next chunk; the array made just above is separate
                // from it, so the stored chunk keeps its tokens.
                tmpList.removeAll(tmpList);
            } else {
                tmpList.add(tokens[i]);
            }
        }
        // Maruで分割しないまま終了したときの残りを加える。
        if (tmpList.size() > 0) {
            tokenList.add(tmpList.toArray(new Token[tmpList.size()]));
        }
        return tokenList;
    }

    /**
     * Works like splitMaru but splits on 、; the list is untyped, so callers cast each element to
     * Token[].
     */
    public List splitTen(Token[] tokens) {
        List tokenList = new ArrayList<>();
        List tmpList = new ArrayList<>();
        for (int i = 0; i < tokens.length; i++) {
            if (tokens[i].toString().equals(TEN)) {
                tmpList.add(tokens[i]);
                tokenList.add(tmpList.toArray(new Token[tmpList.size()]));
                tmpList.removeAll(tmpList);
            } else {
                tmpList.add(tokens[i]);
            }
        }
        // Tenで分割しないまま終了したときの残りを加える。
        if (tmpList.size() > 0) {
            tokenList.add(tmpList.toArray(new Token[tmpList.size()]));
        }
        return tokenList;
    }

    /**
     * Packs tokens greedily, starting a new group when adding the next token would push the total
     * above maxlength; with maxlength 5 and lengths 3, 2, 4, the groups are [3, 2] and [4]. A
     * single token longer than maxlength makes a group of its own that is over the limit.
     */
    public List splitToken(Token[] tokens, int maxlength) {
        List tokenList = new ArrayList<>();
        List tmpList = new ArrayList<>();
        // 検討中のtextの発音の文字数
        int current = 0;
        for (int i = 0; i < tokens.length; i++) {
            log.trace(tokens[i]);
            int length = getPronunciationLength(tokens[i]);
            if (current + length > maxlength) {
                // When the very first token already overflows, the buffer is empty, and this check
                // stops an empty group from being stored.
                if (tmpList.size() > 0) {// 途中
                    tokenList.add(tmpList.toArray(new Token[tmpList.size()]));
                    tmpList.removeAll(tmpList);
                }
                // The overflowing token opens the new group, so the running count starts again at
                // its length.
                current = length;
            } else {
                current += length;
            }
            tmpList.add(tokens[i]);
        }
        if (tmpList.size() > 0) {// 最後の残りを加える。
            tokenList.add(tmpList.toArray(new Token[tmpList.size()]));
        }
        return tokenList;
    }

    /**
     * Joins each token's chosen form; when that form is null, the surface form is used instead.
     */
    public String mixString(Token[] tokens, String type) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < tokens.length; i++) {
            String value = null;
            if (StringTaggerControler.READING.equals(type)) {
                value = tokens[i].getReading();
            } else if (StringTaggerControler.PRONUNCIATION.equals(type)) {
                value = tokens[i].getPronunciation();
            } else {
                value = tokens[i].toString();
            }
            if (value == null) {
                value = tokens[i].toString();
            }
            result.append(value);

        }
        return result.toString();
    }

    /**
     * The length rule for one token; the array overload below adds up the same rule over all
     * tokens.
     */
    public int getPronunciationLength(Token token) {
        if (token.getPronunciation() != null) {
            return token.getPronunciation().length();
        }
        return token.toString().length();
    }

    private int getPronunciationLength(Token[] tokens) {
        int kanalength = 0;
        for (int i = 0; i < tokens.length; i++) {
            if (tokens[i].getPronunciation() != null) {
                kanalength += tokens[i].getPronunciation().length();
            } else {
                kanalength += tokens[i].toString().length();
            }
        }
        return kanalength;
    }

    /**
     * 解析結果から読みを取り出します。
     * 
     * @param text
     *            漢字交じり文
     * @return 読み
     * @throws IOException
     */
    public String getReading(String text) throws IOException {// NO_UCD
        // Gives the same result as mixString(tokens, READING) over the whole text.
        Token[] tokens = tagger.analyze(text);
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < tokens.length; i++) {
            String value = tokens[i].getReading();
            if (value == null)
                value = tokens[i].toString();
            result.append(value);
        }
        return result.toString();
    }

    /**
     * 解析結果から発音を取り出します。
     * 
     * @param text
     *            漢字交じり文
     * @return 発音
     * @throws IOException
     */
    public String getPronunciation(String text) throws IOException {// NO_UCD
        Token[] tokens = tagger.analyze(text);
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < tokens.length; i++) {
            String value = tokens[i].getPronunciation();
            if (value == null)
                value = tokens[i].toString();
            result.append(value);
        }
        return result.toString();
    }

    /**
     * 解析結果からわかち書きを取り出します。
     * 
     * @param text
     * @return わかち書き
     * @throws IOException
     */
    public String getWakati(String text) throws IOException {// NO_UCD
        Token[] tokens = tagger.analyze(text);
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < tokens.length; i++) {
            // Every token's surface form is followed by one space, so tokens 私 and は build "私 は ".
            result.append(tokens[i].toString());
            result.append(" ");
        }
        // Removes the single trailing space. With no tokens there is no space, so an empty
        // string is returned.
        if (result.length() == 0) {
            return "";
        }
        return result.toString().substring(0, result.length() - 1);
    }

    /**
     * 分割した文の後に空白を付けるかのフラグを取得.
     * 
     * @return 空白を付ける場合はtrue
     */
    public boolean isImportSplitSpace() {
        return importSplitSpace;
    }

    /**
     * 分割した文の後に空白を付けるかのフラグを設定.
     * 
     * @param importSplitSpace
     *            スペースで区切る場合はtrue
     */
    public void setImportSplitSpace(boolean importSplitSpace) {
        // The flag is read only inside split, and only for groups made by splitToken.
        this.importSplitSpace = importSplitSpace;
    }
}
