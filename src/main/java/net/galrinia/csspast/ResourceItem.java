/*
 * Holds one resource row's state: display label, app package name, data folder, resource package
 * folder, size, status text, installed flag and resource name. Each field is read and written
 * through its own getter and setter, with no checks.
 */
package net.galrinia.csspast;

public class ResourceItem {
	//リソースパッケージの名前を格納する変数
	private String label;
	//アプリのBundleIDを格納する文字列
	private String packageName;
	//dataのフォルダの名前を格納する文字列
	private String dataFolder;
	//リソースパッケージのファイル名を格納する文字列
	private String resourcePackage;
	//リソースファイルのサイズ
	private long size;
	//ステータスのテキストを格納する文字列
	private String statusText;
	//リソースがインストールされているかどうか保存する
	private boolean installed;
	//拡張ファイルのパッケージ名を格納する文字列
	private String resourceName;

	//リソースパッケージの名前を扱うメソッド
	public String getLabel(){
		return label;
	}
	public void setLabel(String newLabel){
		label = newLabel;
	}
	//リソースフォルダの名前を扱うメソッド
	public String getResourcePackage(){
		return resourcePackage;
	}
	public void setResourcePackage(String newResourcePackage){
		resourcePackage = newResourcePackage;
	}
	
	//アプリのBundleIDを扱うメソッド変数
	public String getPackageName(){
		return packageName;
	}
	public void setPackageName(String newPackageName){
		packageName = newPackageName;
	}
	//値を保持しないメソッド
	public void setResourceFlag(int newResourceFlag){
	}
	//dataのフォルダの名前を扱うメソッド変数
	public String getDataFolder(){
		return dataFolder;
	}
	public void setDataFolder(String newDataFolder){
		dataFolder = newDataFolder;
	}

	//リソースファイルのサイズを扱うメソッド変数
	public long getSize(){
		return size;
	}
	/**
	 * Size in bytes. ResourceAdapter stores -100 when storage is unmounted or measuring fails and
	 * shows size / 1024 / 1024 as megabytes.
	 */
	public void setSize(long newresourceSize){
		size = newresourceSize;
	}
	
	//ステータスのテキストを扱うメソッド変数
	public String getStatusText(){
		return statusText;
	}
	public void setStatusText(String newstatusText){
		statusText = newstatusText;
	}
	//リソースがインストールされているかどうかを扱うメソッド変数
	public boolean isInstalled(){
		return installed;
	}
	/**
	 * ResourceAdapter uses this flag to choose between the size status and T024, and to enable the
	 * delete button.
	 */
	public void setInstalled(boolean newinstalled){
		installed = newinstalled;
	}

	//拡張ファイル名のリソースを扱うメソッド変数
	public String getResourceName(){
		return resourceName;
	}
	public void setResourceName(String newresourceName){
		resourceName = newresourceName;
	}
}
