/*
 * Holds a base template document, an optional key name and an optional TemplateData converter.
 * makeDocument passes the base document through the converter when one is set, and otherwise
 * returns it unchanged. The key name is only stored for callers and takes no part in makeDocument.
 */
package org.fensafen.xucker.template;

/**
 * テンプレートファイル用のデータクラス。
 * 
 */
public class TemplateDocument
{
    /**
     * Starts as an empty string rather than null, so a default instance with no converter yields
     * an empty document.
     */
    private String baseDocument = "";
    private String keyName;
    private TemplateData templateData;
    
    public TemplateDocument()
    {
    }
    
    public TemplateDocument(String baseDoc)
    {
    	this();
    	setBaseDocument(baseDoc);
    }
    
    public TemplateDocument(String baseDoc, String key)
    {
    	this(baseDoc);
    	setKeyName(key);
    }
    
    /**
     * ベースとなる文書を取得する。
     * 
     * @return ベースとなる文書
     */
    public String getBaseDocument()
    {
        return baseDocument;
    }
    
    /**
     * ベースとなる文書を設定する。
     * 
     * @param baseDocument ベースとなる文書
     */
    public void setBaseDocument(String baseDocument)
    {
        this.baseDocument = baseDocument;
    }
    
    /**
     * 要素名(キー名)を取得する。
     * @return 要素名(キー名)
     */
    public String getKeyName()
    {
        return keyName;
    }
    
    /**
     * 要素名(キー名)を設定する。
     * @param keyName 要素名(キー名)
     */
    public void setKeyName(String keyName)
    {
        this.keyName = keyName;
    }
    
    /**
     * このオブジェクトの示す文書を取得する。
     * @return 生成された文書
     */
    public String makeDocument()
    {
        String ret = "";
        // The converter is read at call time, so it may be set or replaced at any point before
        // this call.
        if(getTemplateData() != null){
            ret = getTemplateData().getDocument(getBaseDocument());
        }else{
            ret = getBaseDocument();
        }
        return ret;
    }
    
    /**
     * 設定された TemplateDataを取得する。
     * @return 設定された TemplateData
     */
    public TemplateData getTemplateData()
    {
        return templateData;
    }
    
    /**
     * TemplateDocument に対して TemplateData を設定する。
     */
    public void setTemplateData(TemplateData templateData)
    {
        this.templateData = templateData;
    }
}
