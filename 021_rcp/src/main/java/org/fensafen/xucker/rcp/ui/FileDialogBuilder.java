/*
 * Builds the paired name and pattern arrays that an SWT FileDialog expects, from filters added one
 * at a time or grouped under category names. Filters go in through add or registCategory.
 * getFilterExtentions and getFilterNames then walk the category map, the single-filter list and
 * the optional "All Supported Types" and "All Files" entries in the same order, so entry i of one
 * array describes entry i of the other. The entry matching the requested filter name is moved to
 * index 0, which makes it the dialog's initial selection.
 */
package org.fensafen.xucker.rcp.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 *	ファイルの拡張子からFileDialogに設定可能なfilterNamesとfilterExtensions
 *	を一対で生成するUtility
 */
public class FileDialogBuilder {
	
	/**
	 * Maps a category name to a List of FileFilter. As a HashMap, category order is not insertion
	 * order, but it stays the same between the two array builds while the map is unchanged.
	 */
	private Map categoryMap = new HashMap();
	/**
	 * Single filters in insertion order; only these feed the "All Supported Types" pattern.
	 */
	private List fileFilterList = new ArrayList();
		
	/**
	 * On by default: adds one entry that combines every single-filter extension.
	 */
	private boolean createAll = true;
	/**
	 * Off by default: adds a "*.*" entry.
	 */
	private boolean createAny = false;
	
	/** 全ての対応フィルタを選択するフィルタ名 */
	public static final String ALL = "ALL";
	/** 全てのファイルを選択するフィルタ名 */
	public static final String ANY = "ANY";
	
	/* getter / setter */
	public Map getCategoryMap() {
		return categoryMap;
	}
	
	public void setCategoryMap(Map categoryMap) {
		this.categoryMap = categoryMap;
	}
	
	public boolean isCreateAll() {
		return createAll;
	}
	
	public void setCreateAll(boolean createAll) {
		this.createAll = createAll;
	}
	
	public boolean isCreateAny() {
		return createAny;
	}
	
	public void setCreateAny(boolean createAny) {
		this.createAny = createAny;
	}
	
	public List getFileFilterList() {
		return fileFilterList;
	}
	
	public void setFileFilterList(List fileFilterList) {
		this.fileFilterList = fileFilterList;
	}
	
	/**
	 * 引数で指定された条件からファイルダイアログを作成する.
	 * @param	shell	親ウィンドウ
	 * @param	style	ファイルダイアログのスタイル
	 * @param	filterName	表示するフィルタ名
	 * @return	構成をもとに生成したFileDialog
	 */
	public FileDialog createFileDialog(Shell shell, int style, String filterName){
		
		FileDialog dialog = new FileDialog(shell, style);
		// Both arrays are built from the same filterName, so the requested entry sits at index 0
		// in each and the names line up with the patterns.
		dialog.setFilterExtensions(getFilterExtentions(filterName));
		dialog.setFilterNames(getFilterNames(filterName));
		return dialog;
	}
	
	/**
	 * 引数で指定されたカテゴリ名にフィルタを紐付けする.
	 * @param	categoryName	カテゴリ名
	 * @param	fileFilter	ファイルフィルタ
	 */
	public void registCategory(String categoryName, FileFilter fileFilter){
		// Each call appends, so registering the same filter twice lists it twice in that category.
		List list = (List)categoryMap.get(categoryName);
		if (list == null) {
			list = new ArrayList();
			categoryMap.put(categoryName, list);
		}
		list.add(fileFilter);
	}
	public void add(String category, String filterName, String[] filterExtension) {
		final FileFilter filter = new FileFilter(filterName, filterExtension);
		// The filter goes into both lists. It shows as its own entry and inside its category
		// entry, and its extensions count toward "All Supported Types".
		fileFilterList.add(filter);
		registCategory(category, filter);
	}
	public void add(String filterName, String[] filterExtension) {
		// Not placed in any category.
		fileFilterList.add(new FileFilter(filterName, filterExtension));
	}
	
	/**
	 * 引数で指定されたカテゴリ名に対する拡張子のフィルタ文字列を返す.
	 * @param    categoryName    カテゴリ名
	 * @return    カテゴリに対するフィルタ文字列
	 */
	public String getCategoryFilterExtensions(String categoryName){
		final List list = (List)categoryMap.get(categoryName);
		if (list == null) return "";
		final FileFilter[] fileFilters = (FileFilter[]) list.toArray(new FileFilter[list.size()]);
		
		String all = "";
		for (int i = 0; i < fileFilters.length; i++) {
			
			String label = "";
			String[] ext = fileFilters[i].getFilterExtension();
			for (int j = 0; j < ext.length; j++) {
				final String tmpLabel = "*." + ext[j] + ";";
				label += tmpLabel;
				all += tmpLabel;
			}
		}
		// Worked example: extensions {"txt","csv"} then {"xml"} build "*.txt;*.csv;*.xml;", and
		// this substring cuts the trailing ';' to give "*.txt;*.csv;*.xml".
		return (all.substring(0, all.length() - 1));
	}
	
	/**
	 * 引数指定されたフィルタ名をもとに、FileDialogに設定するフィルタ名を生成します.
	 * @param	filterName	表示するフィルタ名
	 * @return	FileDialogに設定するフィルタ名の配列
	 */
	public String[] getFilterNames(String filterName){

		List exList = new ArrayList();
		String first = null;
		String all = "";
        
		//カテゴリごとに登録されたフィルタ文字列
		String[] categories =
			(String[])categoryMap.keySet().toArray(new String[categoryMap.size()]);
		for (int i = 0; i < categories.length; i++) {
			String value = getCategoryFilterExtensions(categories[i]);
			// ObjectUtils.equals is null-safe, so a null filterName matches no named category.
			if (ObjectUtils.equals(categories[i], filterName)){
				first = categories[i];
			}else{
				exList.add(categories[i]);
			}
		}
		
		//個別で登録されたフィルタ文字列
		final FileFilter[] fileFilters =
			(FileFilter[])fileFilterList.toArray(new FileFilter[fileFilterList.size()]);
		
		for (int i = 0; i < fileFilters.length; i++) {
			// When several entries match filterName, the last one assigned takes index 0.
			if (ObjectUtils.equals(filterName, fileFilters[i].getFilterName())){
				first = fileFilters[i].getFilterName();
			}else{
				exList.add(fileFilters[i].getFilterName());
			}
		}
		
		//全ての対応フィルタ
		if (createAll){
			if(ObjectUtils.equals(filterName, ALL)){
				// Only the label is set here. The matching pattern comes from getFilterExtentions,
				// which tests the same ALL and ANY constants.
				first = "All Supported Types";
			}else {
				exList.add("All Supported Types");
			}
		}
		
		//全てのファイル
		if (createAny){
			if(ObjectUtils.equals(filterName, ANY)){
				first = "All Files";
			}else {
				exList.add("All Files");
			}
		}
		
		// This insert at index 0 mirrors getFilterExtentions. Any change to the ordering here must
		// be made there too, or names and patterns drift apart.
		if (first != null) exList.add(0, first);
		
		String[] extensions = getFilterExtentions(filterName);
		
		String[] filterNames = (String[])exList.toArray(new String[exList.size()]);
		for (int i = 0; i < filterNames.length; i++) {
			// Worked example: "Text" with pattern "*.txt;*.csv" becomes "Text (*.txt,*.csv)".
			// extensions[i] relies on both arrays having the same length and order.
			filterNames[i] = filterNames[i]+" ("+extensions[i].replaceAll(";", ",")+")";
		}
		return filterNames;
	}
	
	/**
	 * 引数指定されたフィルタ名をもとに、FileDialogに設定するフィルタ文字列を生成します.
	 * @param	filterName	表示するフィルタ名
	 * @return	FileDialogに設定するフィルタ文字列の配列
	 */
	public String[] getFilterExtentions(String filterName){
		final List exList = new ArrayList();
		String first = null;

		String all = "";
        
		//カテゴリごとに登録されたフィルタ文字列
		String[] categories = (String[])categoryMap.keySet().toArray(new String[categoryMap.size()]);
		for (int i = 0; i < categories.length; i++) {
			String value = getCategoryFilterExtensions(categories[i]);
			if (ObjectUtils.equals(categories[i], filterName)){
				first = value;
			}else{
				exList.add(value);
			}
		}
		
		//個別で登録されたフィルタ文字列
		final FileFilter[] fileFilters =
			(FileFilter[])fileFilterList.toArray(new FileFilter[fileFilterList.size()]);
		
		for (int i = 0; i < fileFilters.length; i++) {
			
			String label = "";
			String[] ext = fileFilters[i].getFilterExtension();
			for (int j = 0; j < ext.length; j++) {
				final String tmpLabel = "*." + ext[j] + ";";
				label += tmpLabel;
				// all gathers extensions from single filters only, not from filters registered
				// only under a category.
				all += tmpLabel;
			}
			if (ObjectUtils.equals(filterName, fileFilters[i].getFilterName())){
				// Cuts the trailing ';', so "*.txt;" becomes "*.txt".
				first = label.substring(0, label.length() - 1);
			}else{
				exList.add(label.substring(0, label.length() - 1));
			}
		}
		
		//全ての対応フィルタ
		if (createAll){
			// Drops the trailing ';'. With no individual filter extension the pattern stays empty.
			final String allPattern = all.length() > 0 ? all.substring(0, all.length() - 1) : all;
			if(ObjectUtils.equals(filterName, ALL)){
				first = allPattern;
			}else {
				exList.add(allPattern);
			}
		}
		
		//全てのファイル
		if (createAny){
			if(ObjectUtils.equals(filterName, ANY)){
				first = "*.*";
			}else {
				exList.add("*.*");
			}
		}
		
		if (first != null) exList.add(0, first);
		
		final String[] filterExtensions = (String[])exList.toArray(new String[exList.size()]);				
		return filterExtensions;
	}
	
	/**
	 * Holds a display name and bare extensions without the "*." prefix, since the builder wraps
	 * each one as "*." plus the extension plus ";". It is a non-static inner class, so creating
	 * one needs an enclosing builder, as add does.
	 */
	public class FileFilter {
		
		private String filterName;
		private String[] filterExtension;
		
		public FileFilter(String filterName, String[] filterExtension) {
			this.filterName = filterName;
			this.filterExtension = filterExtension;
		}
        
		public String[] getFilterExtension() {
			return filterExtension;
		}
        
		public void setFilterExtension(String[] filterExtension) {
			this.filterExtension = filterExtension;
		}
        
		public String getFilterName() {
			return filterName;
		}
        
		public void setFilterName(String filterName) {
			this.filterName = filterName;
		}
	}
	
}
