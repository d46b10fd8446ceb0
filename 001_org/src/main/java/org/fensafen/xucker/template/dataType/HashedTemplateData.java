/*
 * Fills a template from one caller-supplied table in a single pass: getDocument hands the base
 * text and the stored table to TemplateUtil.repFormWord and returns its result as is.
 */
package org.fensafen.xucker.template.dataType;

import java.util.Hashtable;

import org.fensafen.xucker.template.TemplateData;
import org.fensafen.xucker.template.TemplateUtil;

/**
 * ハッシュ入力データ
 * キー値としてテンプレートのキーを、変数値にキーと連関する文字列を格納する
 * TemplateDataに
 */
public class HashedTemplateData implements TemplateData
{
	private Hashtable hash;

	/**
	 * 基本コンストラクタ 何もしない
	 */
	public HashedTemplateData() {
		super();
	}

	/**
	 * コンストラクタ 値を与える
	 * @param hash キーと値がセットされるハッシュ
	 */
	public HashedTemplateData(Hashtable hash) {
		this();
		setHash(hash);
	}

	/**
	 *  {@link org.fensafen.xucker.template.TemplateData#getDocument(java.lang.String)} メソッド・コメント。
	 */
	public String getDocument(String baseString) {
		return TemplateUtil.repFormWord(baseString, getHash());

	}

	public Hashtable getHash() {
		return hash;
	}

	/**
	 * Keeps the caller's table by reference, so entries the caller adds later still show up in the
	 * next getDocument call.
	 */
	public void setHash(Hashtable hashtable) {
		hash = hashtable;
	}

}
