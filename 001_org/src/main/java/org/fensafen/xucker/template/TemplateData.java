package org.fensafen.xucker.template;

/**
 * テンプレートファイル用のデータインターフェース。
 */
public interface TemplateData
{
    /**
     * テンプレート書式文字列(文書)から変換結果文書を取得する。
     * 
     * @param Document テンプレートの書式文字列(文書)
     *
     * @return 変換結果文書
     */
    public String getDocument(String Document);
}
