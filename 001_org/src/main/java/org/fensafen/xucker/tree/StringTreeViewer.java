package org.fensafen.xucker.tree;

/**
 * Implementations turn one StringTree into text; tab2tree writes that text to its output file.
 */
public interface StringTreeViewer {
    /**
     * public String view(StringTree stringTree) .
     * <p>
     * <blockquote><pre>
     * StringTreeを表すTextを出力する。
     * </pre></blockquote><p>
     * @param StringTree stringTree
     * @return Text Representing StringTree
     */
    public String view(StringTree stringTree);
}
