package org.fensafen.xucker.tree.view;

import org.fensafen.xucker.tree.StringTree;
import org.fensafen.xucker.tree.StringTreeViewer;

public class TabToTreeView implements StringTreeViewer {

	private String _tWord = "┣";
	private String _lWord = "┗";
	private String _iWord = "┃";
	private String _sWord = "　";

	/**
	 * Line levels must stay below this, since it is the matrix's depth bound.
	 */
	static final int MAX_DEPTH = 1000;

	private String splitWord = ",";

	private boolean isLink = true;

	/**
	 * Used only to join output rows; input lines are still split on the platform separator
	 * property.
	 */
	private String lineSeparator = System.getProperty("line.separator");

	public String getLineSeparator() {
		return lineSeparator;
	}

	public void setLineSeparator(String lineSeparator) {
		this.lineSeparator = lineSeparator;
	}

	public boolean isLink() {
		return isLink;
	}

	public void setLink(boolean isLink) {
		this.isLink = isLink;
	}

	public String getSplitWord() {
		return splitWord;
	}

	public void setSplitWord(String splitWord) {
		this.splitWord = splitWord;
	}

	public String view(StringTree rootTree) {
		// A StringTree is rendered from its text, which is split on the platform line separator.
		String[] stringLine = rootTree.getText().split(System.getProperty("line.separator"));
		return view(stringLine);
	}

	public String view(String[] stringLine){

		//横になっているツリーのマトリックス
		String[][] retString = new String[MAX_DEPTH][stringLine.length * 2];

		String ret = "";

		//最初は左耳を書く
		for (int i=0; i<stringLine.length; i++ ){
			//特にツリーのレベルを求める

			int level = StringTree.getLevel(stringLine[i], "	");

			// Every column left of the title is filled in both rows so that readout does not stop
			// early at a null.
			for (int k=0; k<level; k++){
				retString[k][i * 2] = getSWord();
				retString[k][i * 2 + 1] = getSWord();
			}
			retString[level][i * 2] = toTitle(StringTree.getTitle(stringLine[i], "	"));

			if(level > 0){
				//左耳を一番左につける
				retString[level-1][i * 2] = getLWord();
				//前回の分を走査する。
				for (int k = i * 2 - 1; k >= 0 ; k--){
					String w = retString[level-1][k];
					if(w == null || w.equals(getSWord())){
						retString[level-1][k] = getIWord();
					}else if(w.equals(getLWord())){
						retString[level-1][k] = getTWord();
					}else if ( w.equals(getTWord()) || w.equals(getIWord()) ){
						//何もしない
					}else{
						//falseなので抜ける。
						break;
					}
				}
			}
		}

		for(int i = 0; i < retString[0].length; i++){
			// The first null depth ends the row, so cells to the right of a title are never
			// printed.
			for(int j = 0; j < MAX_DEPTH; j++){
				if(retString[j][i]==null){
					break;
				}
				ret += retString[j][i];
			}
			ret += lineSeparator;
		}
		return ret;
	}


	//タイトルからURLを取りだす
	private String toTitle(String title) {
		String result = title;
		if(isLink){
			// String.split treats splitWord as a regular expression, and anything after the second
			// piece is ignored. For example, "a,b.html" becomes an anchor to b.html labelled a.
			String[] title_url = title.split(splitWord);
			if(title_url.length > 1){
				result = "<a href='" + title_url[1] + "' class='t2t'>" + title_url[0] + "</a>";
			}
		}
		return result;
	}

	/**
	 * <dt>目的：Tを取得する。
	 * <p>
	 * <dt>概要：
	 * <dd>デフォルトでは┣を返します。
	 * <p>
	 * @return T文字を返します。
	 */
	public String getTWord() {
		return _tWord;
	}

	/**
	 * <dt>目的：T文字をセットする。
	 * <p>
	 * @param tWord T文字
	 */
	public void setTWord(String tWord) {
		_tWord = tWord;
	}

	/**
	 * <dt>目的：Lを取得する。
	 * <p>
	 * <dt>概要：
	 * <dd>デフォルトでは┗を返します。
	 * <p>
	 * @return L文字を返します。
	 */

	public String getLWord() {
		return _lWord;
	}

	/**
	 * <dt>目的：L文字をセットする。
	 * <p>
	 * @param lWord L文字
	 */
	public void setLWord(String lWord) {
		_lWord = lWord;
	}

	/**
	 * <dt>目的：Iを取得する。
	 * <p>
	 * <dt>概要：
	 * <dd>デフォルトでは┃を返します。
	 * <p>
	 * @return I文字を返します。
	 */

	public String getIWord() {
		return _iWord;
	}

	/**
	 * <dt>目的：I文字をセットする。
	 * <p>
	 * @param IWord I文字
	 */
	public void setIWord(String IWord) {
		_iWord = IWord;
	}

	/**
	 * <dt>目的：S文字を取得する。
	 * <p>
	 * <dt>概要：
	 * <dd>デフォルトでは全角スペースを返します。
	 * <p>
	 * @return S文字を返します。
	 */
	public String getSWord() {
		return _sWord;
	}

	/**
	 * <dt>目的：S文字をセットする。
	 * <p>
	 * @param sWord S文字
	 */
	public void setSWord(String sWord) {
		_sWord = sWord;
	}
}
