/*
 * Builds, in code, a single activity whose content area switches between pages. The pages are a
 * resource list showing which related apps have data folders on external storage and how large
 * they are, a list of web pages, a FAQ list with answers, a help text, and a support form that
 * composes a feedback email. The layout is built once write-storage permission is available. Each
 * show method clears mainLayout, fills it and records the page in currentPage, which the back key,
 * options menu and tab handlers consult. The resource page fills its rows on a background task
 * that the tab handlers cancel. The support page reports storage figures gathered by parsing mount
 * tables and querying StatFs for chosen mount points.
 */
package net.galrinia.csspast;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Views held in fields are recreated by each show method, so a field such as listView or
 * scrollView points at the latest page's view, not at a stable one.
 */
public class MainActivity extends Activity {

	private LinearLayout mainLayout;
	/**
	 * Small spinner in the banner, shown while the resource scan runs and hidden when it ends or a
	 * tab is tapped.
	 */
	private ProgressBar progressBar;
	/**
	 * Large spinner centered over the whole screen, shown while a web page loads and hidden by
	 * back navigation or any tab tap.
	 */
	private ProgressBar loadingBar;
	private WebView webView;
	private ImageView resTab;
	private ImageView faqTab;
	private ImageView supTab;
	private TextView titleText;
	private LinearLayout tabBar;
	private Toast toast;

	private RelativeLayout rootLayout;
	private RelativeLayout bannerLayout;
	private LinearLayout footer;

	private ImageView captionImage;
	private ImageView copyrightImage;

	private ImageView resSubImage;

	private TextView emptyText;
	private ListView listView;
	/**
	 * Identifies the page now in mainLayout: 0 app list, 1 web page, 2 resources, 4 FAQ list, 5
	 * FAQ answer, 6 support form, 7 help. The back key, the resources tab and the reload menu item
	 * branch on it.
	 */
	private int currentPage;

	private ImageView faqImage0;
	private ImageView faqImage1;
	private ImageView faqImage2;
	private ImageView faqImage3;
	private ImageView faqImage4;

	/**
	 * Read once in onCreate from array resources. appNames and resourceFlags are indexed in step
	 * with the package arrays in buildAppEntries, and appNames in step with appUrls in
	 * showAppList, so these arrays need matching lengths.
	 */
	private String[] appNames;
	private String[] appUrls;
	private int[] resourceFlags;
	private String[] questions;

	/**
	 * Background scan started by showResources. resetTabs cancels it with interruption when
	 * another page is chosen.
	 */
	AsyncTask<Void, Void, Void> loadTask;
	/**
	 * Rows of the resource page. The adapter and the background task share this list; the task
	 * changes the items in place and the UI thread only redraws them.
	 */
	List<ResourceItem> entries = new ArrayList<ResourceItem>();
	/**
	 * True once the resource scan has ended or was skipped; the reload menu item does nothing
	 * while it is false.
	 */
	private boolean loaded = false;

	/**
	 * Compared with the request code in onRequestPermissionsResult to tell that a result belongs
	 * to the write-permission request.
	 */
	private int permissionRequestCode = 1;

	private Spinner serviceSpinner;
	private Spinner appSpinner;
	private Spinner questionSpinner;

	private TextView statusText;
	private Button sendButton;

	private ScrollView scrollView;
	private TextView noteText;
	private TextView helpText;
	private TextView answerText;

	/**
	 * Sums the byte sizes of regular files under dir, recursing into subdirectories. A plain file
	 * returns its own size. A directory that cannot be listed (listFiles returns null) counts as
	 * 0, and so does a missing path, because getFileSize returns 0 for anything that is not a
	 * regular file.
	 */
	private static long getDirectorySize(File dir) {
		if (!dir.isDirectory()) return getFileSize(dir);
		long size = 0;
		File[] files = dir.listFiles();
		if (files == null) return 0;
		for (File file : files)
			size += file.isDirectory() ? getDirectorySize(file) : getFileSize(file);
		return size;
	}

	/**
	 * 外部ストレージの総容量をMB単位で取得する
	 * @return 外部ストレージの総容量
	 */
	private long getExtraStorageTotal() {
		// Picks one mount point and measures it. Unmounted entries are dropped, known
		// removable-card paths are moved to the front, and the front entry is measured. For the
		// one manufacturer tested below, the result is then replaced by a fixed path or by the
		// external storage path plus -ext, whatever the list held. Returns 0 when no mount point
		// is found or the chosen path cannot be queried.
		long totalStorage = 0;

		// 外部ストレージデバイスの状態を認識する
		List<String> storageList;
		storageList = getMountPoints();

		for (int i = 0; i < storageList.size(); i++){
			Log.d("storegeList[" + i + "]", "" + storageList.get(i));
			// マウントされていないストレージを除外する
			if(!isMounted(storageList.get(i))){
				storageList.remove(i);
				i--;
			}
			// After a removal at index 0, i falls to -1; breaking here keeps get(-1) from being
			// called, and the scan ends there.
			if (i < 0)	break;
			// ストレージを探す
			if(Build.MODEL.equals("Sony Tablet S") || Build.MODEL.equals("Sony Tablet P")){
				if(storageList.get(i).equals("/mnt/sdcard")){
					storageList.remove(i);
					i--;
				}
				storageList.add(0, "/mnt/sdcard2");
			}
			if (i < 0) break;
			if(storageList.get(i).equals(Environment.getExternalStorageDirectory() + "/external_sd") ||
					storageList.get(i).equals("/storage/sdcard1") ||
					storageList.get(i).equals("/mnt/extSdCard")   ||
					storageList.get(i).equals("/storage/extSdCard")  ||
					storageList.get(i).equals("/mnt/ext_card")  	 ||
					storageList.get(i).equals("/storage/ext_sd/")    ||
					storageList.get(i).equals("/mnt/sdcard/ext_sd/") ||
					storageList.get(i).equals("/mnt/sdcard2") ||
					storageList.get(i).equals("/storage/external_SD") ||
					storageList.get(i).equals(Environment.getExternalStorageDirectory() + "/usbStorage") ||
					storageList.get(i).equals("/storage/removable/sdcard1")) {
				// Copies the matched path to the front so that get(0) below measures it. The copy
				// at 0 pushes the original to i + 1, so remove(i) takes whatever is now at i.
				storageList.add(0, storageList.get(i));
				storageList.remove(i);
			}
		}

		// The front entry wins. Example: mounted [/mnt/sdcard, /storage/sdcard1]. At i = 1 the
		// known path is copied to the front, giving [/storage/sdcard1, /mnt/sdcard,
		// /storage/sdcard1], and remove(1) drops /mnt/sdcard, leaving [/storage/sdcard1,
		// /storage/sdcard1]. /storage/sdcard1 is measured.
		if (storageList.size() > 0) {
			totalStorage = getTotalMegabytesAt(storageList.get(0));
			Log.i("extra storage", "" + storageList.get(0));
		}

		// This override runs after the list result and replaces it regardless of what the list
		// yielded.
		if(Build.MANUFACTURER.equals("motorola")) {
			if(Build.MODEL.equals("201M")){
				totalStorage = getTotalMegabytesAt("mnt/external1");
				Log.i("extra storage", "" + Build.MODEL + ":mnt/external1");
			}
			else{
				// モトローラ端末では末尾に -ext を付けたパスを参照する
				totalStorage = getTotalMegabytesAt(Environment.getExternalStorageDirectory().getPath() + "-ext");
				Log.i("extra storage", "" + Build.MANUFACTURER + ":" +
						Environment.getExternalStorageDirectory().getPath() + "-ext");
			}
		}
		return totalStorage;
	}

	/**
	 * 外部ストレージの空き容量をMB単位で取得する
	 * @return 外部ストレージの空き容量
	 */
	private long getExtraStorageAvailable() {
		// Mirrors getExtraStorageTotal step for step but measures free blocks instead of all
		// blocks. Keep the two known-path lists in step when adding a path, so that the free and
		// total figures shown on the support page refer to the same mount.
		long availableStorage = 0;

		// 外部ストレージデバイスの状態を認識する
		List<String> storageList;
		storageList = getMountPoints();

		for (int i = 0; i < storageList.size(); i++){
			// マウントされていないストレージを除外する
			if(!isMounted(storageList.get(i))){
				storageList.remove(i);
				i--;
			}
			if (i < 0)	break;
			// ストレージを探す
			if(Build.MODEL.equals("Sony Tablet S") || Build.MODEL.equals("Sony Tablet P")){
				if(storageList.get(i).equals("/mnt/sdcard")){
					storageList.remove(i);
					i--;
				}
				storageList.add(0, "/mnt/sdcard2");
			}
			if (i < 0) break;
			if(storageList.get(i).equals(Environment.getExternalStorageDirectory() + "/external_sd") ||
					storageList.get(i).equals("/storage/sdcard1") ||
					storageList.get(i).equals("/mnt/extSdCard")   ||
					storageList.get(i).equals("/storage/extSdCard")  ||
					storageList.get(i).equals("/storage/removable/sdcard1")  ||
					storageList.get(i).equals("/mnt/ext_card")  	 ||
					storageList.get(i).equals("/storage/ext_sd/")    ||
					storageList.get(i).equals("/mnt/sdcard/ext_sd/") ||
					storageList.get(i).equals("/mnt/sdcard2") ||
					storageList.get(i).equals("/storage/external_SD") ||
					storageList.get(i).equals(Environment.getExternalStorageDirectory() + "/usbStorage") ||
					storageList.get(i).equals("/storage/removable/sdcard1")) {
				storageList.add(0, storageList.get(i));
				storageList.remove(i);
			}
		}

		if (storageList.size() > 0) {
			availableStorage = getAvailableMegabytesAt(storageList.get(0));
			Log.i("extra storage", "" + storageList.get(0));
		}

		// Same manufacturer override as in getExtraStorageTotal, replacing the list result with
		// the free space at the fixed or -ext path.
		if(Build.MANUFACTURER.equals("motorola")) {
			if(Build.MODEL.equals("201M")){
				availableStorage = getAvailableMegabytesAt("mnt/external1");
				Log.i("extra storage", "" + Build.MODEL + ":mnt/external1");
			}
			else{
				availableStorage = getAvailableMegabytesAt(Environment.getExternalStorageDirectory().getPath() + "-ext");
				Log.i("extra storage", "" + Build.MANUFACTURER + ":" +
						Environment.getExternalStorageDirectory().getPath() + "-ext");
			}
		}
		return availableStorage;
	}

	/**
	 * Returns 0 for anything that is not a regular file, and also when opening fails.
	 */
	private static long getFileSize(File file) {
		if(!file.isFile()) return 0;

		long size = 0;
		FileInputStream fileInputStream = null;

		try {
			fileInputStream = new FileInputStream(file);
			// The size comes from File.length(). The stream only decides whether the file can be
			// opened, and a failed open leaves size at 0.
			size = file.length();
		} catch (IOException ignore) {
		} finally {
			if(fileInputStream != null)
				try {
					fileInputStream.close();
				} catch (IOException ignore) {
				}
		}
		return size;
	}

	/**
	 * Starts from the data partition total in MB. It adds the external storage directory's total
	 * only when a card is detected: a known card path is mounted, the device is one of four tablet
	 * models, or the manufacturer rule below applies. The added figure comes from the list entry
	 * equal to the external storage path, so if no mounted entry equals it, nothing is added even
	 * with a card detected.
	 */
	private long getTotalStorage() {

		long totalStorage = getTotalMegabytes(Environment.getDataDirectory());

		// 外部ストレージデバイスの状態を認識する
		List<String> storageList;
		storageList = getMountPoints();

		boolean cardDetected = false;
		// Each branch below only logs. Falling through the whole chain means the entry is a known
		// card path and sets cardDetected; the final else skips that with continue.
		for (int i = 0; i < storageList.size(); i++){
			Log.d("storegeList[" + i + "]", "" + storageList.get(i));
			// マウントされていないストレージを除外する
			if(!isMounted(storageList.get(i))){
				storageList.remove(i);
				i--;
			}
			if (i < 0)	break;
			// ストレージを探す
			if(Build.MODEL.equals("Sony Tablet S") ||  Build.MODEL.equals("Sony Tablet P")
					|| Build.MODEL.equals("Xperia Tablet S")
					|| Build.MODEL.equals("Xperia Tablet Z")){
				cardDetected = true;
			}
			if (i < 0)	break;
			if(storageList.get(i).equals(Environment.getExternalStorageDirectory().getPath() + "/external_sd") ||
					storageList.get(i).equals(Environment.getExternalStorageDirectory().getPath() + "-ext:none:lunl")){
				Log.i("getInternalTotalMem", "external_sd is exsiting.");
			}
			else if(storageList.get(i).equals("/storage/sdcard1")){
				Log.i("getInternalTotalMem", "sdcard1 is exsiting.");
			}
			else if(storageList.get(i).equals("/mnt/extSdCard")){
				Log.i("getInternalTotalMem", "/mnt/extSdCard is exsiting.");
			}
			else if(storageList.get(i).equals("/storage/extSdCard")){
				Log.i("getInternalTotalMem", "/storage/extSdCard is exsiting.");
			}
			else if(storageList.get(i).equals("/mnt/ext_card")){
				Log.i("getInternalTotalMem", "ext_card is exsiting.");
			}
			else if(storageList.get(i).equals("/storage/ext_sd/")){
				Log.i("getInternalTotalMem", "storage/ext_sd is exsiting.");
			}
			else if(storageList.get(i).equals("/mnt/sdcard/ext_sd/")){
				Log.i("getInternalTotalMem", "/mnt/sdcard/ext_sd/ is exsiting.");
			}
			else if (storageList.get(i).equals("/mnt/sdcard2") || storageList.get(i).equals("/mnt/sdcard2")) {
				Log.i("getInternalTotalMem", "/mnt/sdcard2 is exsiting.");
			}
			else if(storageList.get(i).equals("/storage/external_SD")){
				Log.i("getInternalTotalMem", "/storage/external_SD is exsiting.");
			}
			else if(storageList.get(i).equals(Environment.getExternalStorageDirectory() + "/usbStorage")){
				Log.i("getInternalTotalMem", "/mnt/sdcard/usbStorage is exsiting.");
			}
			else if(storageList.get(i).equals("/storage/removable/sdcard1") || storageList.get(i).equals("/storage/removable/sdcard1")) {
				Log.i("getInternalTotalMem", "/storage/removable/sdcard1 is exsiting.");
			}
			else{
				continue;
			}
			// 既知の外部ストレージが見つかった
			cardDetected = true;
		}

		// For this manufacturer, except model 201M, the external storage path is put at the front,
		// so the summing loop below always finds it.
		if (Build.MANUFACTURER.equals("motorola") && !Build.MODEL.equals("201M")) {
			storageList.add(0, Environment.getExternalStorageDirectory().getPath());
			cardDetected = true;
		}

		if(cardDetected) {
			// Example: data 12000 MB and an external path total of 3000 MB give 15000 with a card
			// detected; without detection the result stays 12000.
			for (int i = 0; i < storageList.size(); i++) {
				if (storageList.get(i).equals(Environment.getExternalStorageDirectory().getPath())) {
					Log.i("", "size + ");
					totalStorage += getTotalMegabytesAt(storageList.get(i));
				}
			}
		}

		return totalStorage;
	}

	/**
	 * Same structure as getTotalStorage, but over free blocks: data partition free space plus the
	 * external storage path's free space when a card is detected.
	 */
	private long getAvailableStorage() {

		long availableStorage = getAvailableMegabytes(Environment.getDataDirectory());

		// 外部ストレージデバイスの状態を認識する
		List<String> storageList;
		storageList = getMountPoints();

		boolean cardDetected = false;
		for (int i = 0; i < storageList.size(); i++){
			Log.d("storegeList[" + i + "]", "" + storageList.get(i));
			// マウントされていないストレージを除外する
			if(!isMounted(storageList.get(i))){
				storageList.remove(i);
				i--;
			}
			if (i < 0)	break;
			// ストレージを探す
			if(Build.MODEL.equals("Sony Tablet S") || Build.MODEL.equals("Sony Tablet P")
					|| Build.MODEL.equals("Xperia Tablet S")
					|| Build.MODEL.equals("Xperia Tablet Z")){
				cardDetected = true;
			}
			if (i < 0)	break;
			if(storageList.get(i).equals(Environment.getExternalStorageDirectory().getPath() + "/external_sd")){
				Log.i("getInternalTotalMem", "external_sd is exsiting.");
			}
			else if(storageList.get(i).equals("/storage/sdcard1")){
				Log.i("getInternalTotalMem", "sdcard1 is exsiting.");
			}
			else if(storageList.get(i).equals("/mnt/extSdCard")){
				Log.i("getInternalTotalMem", "/mnt/extSdCard is exsiting.");
			}
			else if(storageList.get(i).equals("/storage/extSdCard")){
				Log.i("getInternalTotalMem", "/storage/extSdCard is exsiting.");
			}
			else if(storageList.get(i).equals("/mnt/ext_card")){
				Log.i("getInternalTotalMem", "ext_card is exsiting.");
			}
			else if(storageList.get(i).equals("/storage/ext_sd/")){
				Log.i("getInternalTotalMem", "storage/ext_sd is exsiting.");
			}
			else if(storageList.get(i).equals("/mnt/sdcard/ext_sd/")){
				Log.i("getInternalTotalMem", "/mnt/sdcard/ext_sd/ is exsiting.");
			}
			else if(storageList.get(i).equals("/storage/external_SD")){
				Log.i("getInternalTotalMem", "/storage/external_SD is exsiting.");
			}
			else if(storageList.get(i).equals(Environment.getExternalStorageDirectory() + "/usbStorage")){
				Log.i("getInternalTotalMem", "/mnt/sdcard/usbStorage is exsiting.");
			}
			else{
				continue;
			}
			// 既知の外部ストレージが見つかった
			cardDetected = true;
		}

		if (Build.MANUFACTURER.equals("motorola") && !Build.MODEL.equals("201M")) {
			storageList.add(0, Environment.getExternalStorageDirectory().getPath());
			cardDetected = true;
		}

		if(cardDetected) {
			for (int i = 0; i < storageList.size(); i++) {
				if (storageList.get(i).equals(Environment.getExternalStorageDirectory().getPath())) {
					Log.i("", "size + ");
					availableStorage += getAvailableMegabytesAt(storageList.get(i));
				}
			}
		}

		return availableStorage;
	}

	/**
	 * ストレージデバイスを検出する
	 * @return 検出されたストレージデバイスリスト
	 */
	private List<String> getMountPoints() {
		// Reads the volume daemon's fstab and collects mount points from dev_mount and fuse_mount
		// lines. Duplicates are skipped, and a missing file gives an empty list, which leaves
		// callers with only their manufacturer and model rules.
		List<String> l = new ArrayList<String>();
		Scanner s = null;

		try {
			s = new Scanner(new FileInputStream(new File("/system/etc/vold.fstab")));
			String line = "";
			while (s.hasNextLine()) {
				line = s.nextLine();
				if (line.startsWith("dev_mount") || line.startsWith("fuse_mount")) {
					// Tabs become spaces and the line is split on single spaces, so "dev_mount
					// sdcard /mnt/sdcard auto" yields tokens[2] = /mnt/sdcard. A run of spaces
					// produces empty tokens, so the mount point sits at index 2 only when the
					// fields are separated by single characters.
					String[] tokens = line.replaceAll("\t", " ").split(" ");
					String dir = tokens[2];
					if (!l.contains(dir)) {
						l.add(dir);
					}
				}
			}
		} catch (FileNotFoundException ignore) {

		} finally {
			if (s != null) {
				s.close();
			}
		}

		return l;
	}

	/**
	 * Returns the data partition total in MB only when a separate card is believed present and
	 * that total differs from getTotalStorage(); otherwise it returns -1, which showSupport uses
	 * to pick the shorter status format.
	 */
	private long getInternalTotal(){
		long internalTotal = -1;

		// 外部ストレージデバイスの状態を認識する
		List<String> storageList;
		storageList = getMountPoints();
		boolean cardDetected = false;

		for (int i = 0; i < storageList.size(); i++){
			Log.d("storegeList[" + i + "]", "" + storageList.get(i));
			// マウントされていないストレージを除外する
			if(!isMounted(storageList.get(i))){
				storageList.remove(i);
				i--;
			}
			if (i < 0)	break;
			// ストレージを探す
			if(Build.MODEL.equals("Sony Tablet S") ||  Build.MODEL.equals("Sony Tablet P")
					|| Build.MODEL.equals("Xperia Tablet S")
					|| Build.MODEL.equals("Xperia Tablet Z")){

				// On these tablet models the primary path is removed before the comparisons, and a
				// card is assumed present.
				if(storageList.get(i).equals("/mnt/sdcard")){
					storageList.remove(i);
					i--;
				}
				cardDetected = true;
			}
			if (i < 0)	break;
			if(storageList.get(i).equals(Environment.getExternalStorageDirectory().getPath() + "/external_sd") ||
					storageList.get(i).equals(Environment.getExternalStorageDirectory().getPath() + "-ext:none:lunl")){
				Log.i("getInternalTotalMem", "external_sd is exsiting.");
			}
			else if(storageList.get(i).equals("/storage/sdcard1")){
				Log.i("getInternalTotalMem", "sdcard1 is exsiting.");
			}
			else if(storageList.get(i).equals("/mnt/extSdCard")){
				Log.i("getInternalTotalMem", "/mnt/extSdCard is exsiting.");
			}
			else if(storageList.get(i).equals("/storage/extSdCard")){
				Log.i("getInternalTotalMem", "/storage/extSdCard is exsiting.");
			}
			else if(storageList.get(i).equals("/mnt/ext_card")){
				Log.i("getInternalTotalMem", "ext_card is exsiting.");
			}
			else if(storageList.get(i).equals("/storage/ext_sd/")){
				Log.i("getInternalTotalMem", "storage/ext_sd is exsiting.");
			}
			else if(storageList.get(i).equals("/mnt/sdcard/ext_sd/")){
				Log.i("getInternalTotalMem", "/mnt/sdcard/ext_sd/ is exsiting.");
			}
			else if(storageList.get(i).equals("/mnt/sdcard2")){
				Log.i("getInternalTotalMem", "/mnt/sdcard2 is exsiting.");
			}
			else if(storageList.get(i).equals("/storage/external_SD")){
				Log.i("getInternalTotalMem", "/storage/external_SD is exsiting.");
			}
			else if(storageList.get(i).equals(Environment.getExternalStorageDirectory() + "/usbStorage")){
				Log.i("getInternalTotalMem", "/mnt/sdcard/usbStorage is exsiting.");
			}
			else{
				continue;
			}
			// 既知の外部ストレージが見つかった
			cardDetected = true;
		}

		// モトローラ端末で -ext の容量が取れる場合は内部ストレージ扱いにする
		if(Build.MANUFACTURER.equals("motorola")
				&& getTotalMegabytesAt(Environment.getExternalStorageDirectory().getPath() + "-ext") > 0) {
			cardDetected = true;
		}

		if(cardDetected){

			internalTotal = getTotalMegabytes(Environment.getDataDirectory());
			// getTotalStorage adds the card size whenever it detects one, so equality means
			// nothing was added. Example: data 12000 MB and getTotalStorage 12000 return -1;
			// getTotalStorage 15000 returns 12000.
			if (internalTotal == getTotalStorage()) {
				internalTotal = -1;
			}
		}
		return internalTotal;
	}

	/**
	 * Computes MB as (block size / 1024) times (block count / 1024), both integer divisions that
	 * round down. Example: 4096-byte blocks and 3,000,000 blocks give 4 times 2929 = 11716. The
	 * cast widens the first quotient, so the product is computed in long. A path StatFs rejects
	 * with IllegalArgumentException gives 0.
	 */
	private long getTotalMegabytes(File dir) {
		long total = 0;
		try {
			StatFs dirStat = new StatFs(dir.getAbsolutePath());
			total = (long) (dirStat.getBlockSize() / 1024) * (dirStat.getBlockCount() / 1024);
		} catch (IllegalArgumentException e) {

		}
		return total;
	}

	/**
	 * Same MB arithmetic as getTotalMegabytes, using free blocks instead of all blocks.
	 */
	private static long getAvailableMegabytes(File dir) {
		long total = 0;
		try {
			StatFs dirStat = new StatFs(dir.getAbsolutePath());
			total = (long) (dirStat.getBlockSize() / 1024) * (dirStat.getAvailableBlocks() / 1024);
		} catch (IllegalArgumentException e) {

		}
		return total;
	}

	/**
	 * Same MB arithmetic as getTotalMegabytes, taking a path string. An unknown path returns 0.
	 */
	private long getTotalMegabytesAt(String dirName) {
		long total = 0;
		try {
			StatFs dirStat = new StatFs(dirName);
			total = (long) (dirStat.getBlockSize() / 1024) * (dirStat.getBlockCount() / 1024);
		} catch (IllegalArgumentException e) {

		}
		return total;
	}

	/**
	 * Same MB arithmetic as getAvailableMegabytes, taking a path string.
	 */
	private static long getAvailableMegabytesAt(String dirName) {
		long total = 0;
		try {
			StatFs dirStat = new StatFs(dirName);
			total = (long) (dirStat.getBlockSize() / 1024) * (dirStat.getAvailableBlocks() / 1024);
		} catch (IllegalArgumentException e) {

		}
		return total;
	}

	/**
	 * ストレージがマウントされているかどうかをチェックする。
	 * @param mountPoint ストレージデバイスの場所
	 * @return true/マウント済み false/マウントされていない
	 */
	private boolean isMounted(String mountPoint) {
		// Reports a match if any line of /proc/mounts contains mountPoint as a substring, so
		// /mnt/sdcard also matches a line for /mnt/sdcard2. If /proc/mounts cannot be opened, the
		// result is false for every path, and callers then drop every entry.
		boolean isMounted = false;
		Scanner s = null;

		try {
			File dev = new File("/proc/mounts");
			s = new Scanner(new FileInputStream(dev));
			while (s.hasNextLine()) {
			    if (s.nextLine().contains(mountPoint)) {
			        isMounted = true;
			        break;
			    }
			}
		} catch (FileNotFoundException ignore) {

		} finally {
			if (s != null) {
				s.close();
			}
		}

		return isMounted;
	}

	/**
	 * ストレージ書き込みのための、パーミッション確認ダイアログ
	 */
	private void showWritePermissionDialog() {
		// Shown from onCreate before any layout exists. The dialog cannot be dismissed except with
		// OK, and OK issues the permission request whose answer arrives in
		// onRequestPermissionsResult, which builds the layout.
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setCancelable(false)
				.setTitle("パーミッション確認")
				.setMessage("このアプリではリソースデータの保存の為に、ストレージへの書き込み権限が必要です。")
				.setPositiveButton(android.R.string.ok, new OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//同意ボタンタップ時に呼ばれるパーミッション要求関数。リクエストコードが重要になる
						ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
					}
				})
			.create();

		alertDialog.show();

	}

	// メール送信
	private void sendFeedbackEmail() {
		boolean status = true;
		// チェック
		if (appSpinner.getSelectedItemPosition() == 0 || questionSpinner.getSelectedItemPosition() == 0) {
			showErrorDialog(7);
			status = false;
		}
		if (status) {
			try {
				String[] text = getResources().getStringArray(R.array.insert_array);
				Intent email = new Intent();
				email.setAction(Intent.ACTION_SEND);
				email.setType("message/rfc822");
				// 送信先
				String[] googlePlayAppList = getResources().getStringArray(R.array.googleplay_appli_array);
				if(serviceSpinner.getSelectedItemPosition() == 1 && (appSpinner.getSelectedItemPosition() == googlePlayAppList.length - 6 || appSpinner.getSelectedItemPosition() == googlePlayAppList.length - 9
						|| appSpinner.getSelectedItemPosition() == googlePlayAppList.length - 19 || appSpinner.getSelectedItemPosition() == googlePlayAppList.length - 25
						|| appSpinner.getSelectedItemPosition() == googlePlayAppList.length - 31))
				{
					email.putExtra(Intent.EXTRA_EMAIL, new String[] {"support-pc@support.example"});
				}
				else if(serviceSpinner.getSelectedItemPosition() == 1 && (appSpinner.getSelectedItemPosition() == googlePlayAppList.length - 13 || appSpinner.getSelectedItemPosition() == googlePlayAppList.length - 15
						|| appSpinner.getSelectedItemPosition() == googlePlayAppList.length - 18 || appSpinner.getSelectedItemPosition() == googlePlayAppList.length - 20
						|| appSpinner.getSelectedItemPosition() == googlePlayAppList.length - 26
						|| appSpinner.getSelectedItemPosition() == googlePlayAppList.length - 28 || appSpinner.getSelectedItemPosition() == googlePlayAppList.length - 33
						|| appSpinner.getSelectedItemPosition() == googlePlayAppList.length - 38))
				{
					email.putExtra(Intent.EXTRA_EMAIL, new String[] {"support-sy@support.example"});
				}
				else if(serviceSpinner.getSelectedItemPosition() == 1 && (appSpinner.getSelectedItemPosition() == googlePlayAppList.length - 32
						|| appSpinner.getSelectedItemPosition() == googlePlayAppList.length - 34 || appSpinner.getSelectedItemPosition() == googlePlayAppList.length - 36
						|| appSpinner.getSelectedItemPosition() == googlePlayAppList.length - 37
				))
				{
					email.putExtra(Intent.EXTRA_EMAIL, new String[] {"support-sk@support.example"});
				}
				else if(serviceSpinner.getSelectedItemPosition() == 1) {
					email.putExtra(Intent.EXTRA_EMAIL, new String[] {"support-ol@support.example"});
				}
				else{
					email.putExtra(Intent.EXTRA_EMAIL, new String[] {"support-ol@support.example"});
				}
				// 件名
				email.putExtra(Intent.EXTRA_SUBJECT, appSpinner.getSelectedItem().toString());
				// デフォルト本文
				String msg = text[questionSpinner.getSelectedItemPosition()] +"\n\n" + "----------------------------------------------" + "\n\n";
				msg += getString(R.string.T034) + "\n\n";
				msg += appSpinner.getSelectedItem().toString() + "\n\n";
				msg += getString(R.string.T035) + "\n\n";
				msg += questionSpinner.getSelectedItem().toString() + "\n\n";
				msg += getString(R.string.T036) + "\n\n";
				msg += statusText.getText() + "\n";
				email.putExtra(Intent.EXTRA_TEXT, msg);
				// Only activities accepting the message/rfc822 type can handle this intent; when
				// none exists, startActivity throws and error 6 is shown.
				startActivity(email);
			} catch (ActivityNotFoundException e) {
				showErrorDialog(6);
			}
		}
	}
	/**
	 * Kept in its own method so the API 11 call is reached only behind the SDK_INT checks at the
	 * call sites. With splitting disabled, a multi-touch gesture goes to the child that got the
	 * first pointer instead of being spread across children.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setLinearMotionSplitting(LinearLayout layout, boolean flag) {
		layout.setMotionEventSplittingEnabled(flag);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setRelativeMotionSplitting(RelativeLayout layout, boolean flag) {
		layout.setMotionEventSplittingEnabled(flag);
	}

	/**
	 * Replaces the content area with a new WebView for htmlPath. The view is zoomable and starts
	 * fully zoomed out with the page fitted to its overview width. currentPage becomes 1, which
	 * the back key uses to return to the app list.
	 */
	private void showWebPage(String appliName, String htmlPath) {
		mainLayout.removeAllViews();

		// ページタイトル変更
		setTitle(getString(R.string.T002, appliName));

		loadingBar.setIndeterminate(true);
		webView = new WebView(this);
		webView.setLayoutParams(new LinearLayout.LayoutParams
			(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setInitialScale(1);

		webView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url){
				super.onPageFinished(view, url);
				loadingBar.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The bar appears only while the web page is the current page, so a load that
				// starts after the user has moved on does not show it over another page.
				if(currentPage == 1){
					loadingBar.setVisibility(View.VISIBLE);
				}
			}
		});

		webView.loadUrl(htmlPath);
		mainLayout.addView(webView);
		currentPage = 1;
	}

	/**
	 * Lists appNames, each carrying its appUrls entry as the resource name. Tapping a row opens
	 * that URL with the row name in the title. Reached from the options menu, after resetTabs has
	 * turned all tabs off.
	 */
	private void showAppList() {
		mainLayout.removeAllViews();
		setTitle(R.string.T001);
		ResourceItem[] appli = new ResourceItem[appNames.length];
		List<ResourceItem> items = new ArrayList<ResourceItem>();

		for(int i = 0; i < appNames.length;i++){
			appli[i] = new ResourceItem();
			appli[i].setLabel(appNames[i]);
			appli[i].setResourceName(appUrls[i]);
			items.add(appli[i]);
		}

		AppListAdapter adapter = new AppListAdapter(this, items);
		listView = new ListView(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            ListView listView = (ListView) parent;
	            ResourceItem item = (ResourceItem) listView.getItemAtPosition(position);
	            showWebPage(item.getLabel(), item.getResourceName());
			}
		});
		mainLayout.addView(listView);
		currentPage = 0;
	}

	private void showErrorDialog(int number){
		// number : 3未満はアプリを終了、3以上はダイアログを閉じるのみ

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

		int message_id;

		// Callers pass 3 for unmounted storage, 4 for a failed size scan, 6 when no mail app
		// exists and 7 for missing form selections; numbers outside 1 to 7 show E008.
		switch (number) {
		case 1:
			message_id = R.string.E001;
			break;
		case 2:
			message_id = R.string.E002;
			break;
		case 3:
			message_id = R.string.E003;
			break;
		case 4:
			message_id = R.string.E004;
			break;
		case 5:
			message_id = R.string.E005;
			break;
		case 6:
			message_id = R.string.E006;
			break;
		case 7:
			message_id = R.string.E007;
			break;
		default:
			message_id = R.string.E008;
			break;
		}

		dialogBuilder.setMessage(message_id);

		int negativeLabelId;
		DialogInterface.OnClickListener listener;
		if(number < 3){
			negativeLabelId = R.string.T017;
			listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			};
		}
		else{
			negativeLabelId = R.string.T016;
			listener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 何もしない

				}
			};
		}
		dialogBuilder.setNegativeButton(negativeLabelId, listener);

		// Back and menu are consumed and the dialog is not cancelable, so its single button is the
		// only way out. For numbers below 3, including 0 and negatives, that button finishes the
		// activity.
		dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_MENU)) {
					return true;
				}
				else {
					return false;
				}
			}
		});
		dialogBuilder.setCancelable(false);
		AlertDialog dialog = dialogBuilder.create();

		dialog.show();
	}

	private void showFaqAnswer(String question, int index) {
		// The answer is looked up by row position, so faq_content_list must list its answers in
		// the same order as faq_list.
		String[] answers = getResources().getStringArray(R.array.faq_content_list);

		mainLayout.removeAllViews();
		float density = getResources().getDisplayMetrics().density;
		float padding = 5;

		// ページタイトル変更
		setTitle(R.string.T009);

		titleText = new TextView(this);
		titleText.setBackgroundResource(R.drawable.border_deepblue);
		titleText.setTextSize(18);
		// Pixel sizes are dp times density, rounded by adding 0.5 before truncation: 5 dp at
		// density 1.5 gives (int) 8.0 = 8 px.
		titleText.setPadding((int)(padding * density + 0.5f),(int)(padding * density + 0.5f),
				(int)(padding * density + 0.5f),(int)(padding * density + 0.5f));

		titleText.setText(question);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
				(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins((int)(4 * density), (int)(4 * density),
				(int)(4 * density), (int)(4 * density));
		mainLayout.addView(titleText, lp);

        scrollView = new ScrollView(this);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams
			(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mainLayout.addView(scrollView);

        answerText = new TextView(this);
		answerText.setText(answers[index]);
		answerText.setTextSize(18);
        answerText.setPadding((int)(10 * density + 0.5f),(int)(padding * density + 0.5f),
                (int)(10 * density + 0.5f),(int)(padding * density + 0.5f));

        scrollView.addView(answerText);

		// Page 5 makes the back key return to the FAQ list instead of leaving.
		currentPage = 5;

	}

	// FAQ list
	private void showFaqList() {
		// Shows faq_list as a list; a tap passes the question text and its position to
		// showFaqAnswer. Only the FAQ tab image is turned on here, because resetTabs has already
		// turned the others off.
		String[] questionList = getResources().getStringArray(R.array.faq_list);

		// タブのイメージ画像入れ替え
		faqTab.setImageResource(R.drawable.tag_faq_on);

		mainLayout.removeAllViews();
		setTitle(R.string.T009);

		captionImage.setImageResource(R.drawable.caption_faq);

		listView = new ListView(this);
		listView.setLayoutParams(new LinearLayout.LayoutParams
				(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        listView.setDivider(null);
        listView.setScrollingCacheEnabled(false);

		List<String> items = new ArrayList<String>();

		for(int i = 0; i < questionList.length;i++){
			items.add(questionList[i]);
		}

		FaqListAdapter adapter = new FaqListAdapter(this, items);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            ListView listView = (ListView) parent;
	            String question = (String) listView.getItemAtPosition(position);
	            showFaqAnswer(question, position);
			}
		});

		mainLayout.addView(listView);
		currentPage = 4;
	}

	private void showHelp(){
		// Reached from the options menu. The padding values 10 and 5 are raw pixels, not scaled by
		// density as on the other pages, and the window title is left as it was.
		mainLayout.removeAllViews();
		captionImage.setImageResource(R.drawable.caption_help);
        scrollView = new ScrollView(this);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams
			(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mainLayout.addView(scrollView);

		helpText = new TextView(this);
		helpText.setText(R.string.T049);
		helpText.setTextSize(18);
		helpText.setPadding(10,5,10,5);

		scrollView.addView(helpText);

		currentPage = 7;
	}

	private void showResources() {
		// Clears the page, shows the banner spinner and starts the background scan that fills
		// entries. Must be called after buildLayout, since it uses captionImage, progressBar and
		// the tab views.
		resTab.setImageResource(R.drawable.tag_res_on);
		mainLayout.removeAllViews();
		loaded = false;
		// ヘッダのイメージ画像入れ替え
		captionImage.setImageResource(R.drawable.caption_res);
		progressBar.setVisibility(View.VISIBLE);

		setTitle(R.string.T003);

		resSubImage = new ImageView(this);
		resSubImage.setImageResource(R.drawable.caption_res_sub);
		resSubImage.setAdjustViewBounds(true);
		resSubImage.setScaleType(ScaleType.FIT_START);
		mainLayout.addView(resSubImage);

		// entries is built here on the UI thread with sizes at -1 and no status text; the task
		// below fills them one at a time.
		entries = buildAppEntries();
		class LoadTask extends AsyncTask<Void, Void, Void>{
			@Override
			protected Void doInBackground(Void... arg0) {
				// Cancellation is checked once per entry, so a cancel takes effect between
				// entries, not in the middle of one entry's folder walk.
				for (int i = 0; i < entries.size(); i++) {
					if (isCancelled()) {
						break;
					}
					// fill data
					entries.get(i).setInstalled(hasResourceFilesFor(entries.get(i)));
					final long size = getTotalSize(entries.get(i));
					// -100 is getTotalSize's failure marker. That method has already posted error
					// dialog 4, and this break stops the scan, leaving later entries without
					// status text.
					if (size == -100) break;
					entries.get(i).setSize(size);
					final ResourceItem target = entries.get(i);

					// Status per entry: a negative size shows T022, found resources show T023 with
					// whole megabytes (5,242,880 bytes gives 5), and anything else shows T024.
					if (target.getSize() < 0) {
						target.setStatusText(getString(R.string.T022));
					} else if (target.isInstalled()) {
						final String status = getString(R.string.T023, entries.get(i).getSize() / 1024 / 1024);
						target.setStatusText(status);
					} else {
						target.setStatusText(getString(R.string.T024));
					}

					// 詳細情報を設定した項目をUIスレッドでリストに反映する
					runOnUiThread(new Runnable(){
						public void run(){
							listView.invalidateViews();
						}
					});
				}

				return null;
			}

			/**
			 * A cancelled task skips onPostExecute, so loaded stays false until showResources runs
			 * again, and the banner spinner stays as the tab handler left it, hidden.
			 */
			@Override
			public void onCancelled() {
				// reload 中にタブ切り替えをした場合
			}

			@Override
			protected void onPostExecute(Void result) {
				setProgressBarIndeterminateVisibility(false);
				progressBar.setVisibility(View.GONE);
				loaded = true;
			}
			}

		// The listView field now points to this list, which the task's redraw calls use.
		listView = new ListView(this);
        listView.setDivider(null);
        listView.setScrollingCacheEnabled(false);
        emptyText = new TextView(this);
        emptyText.setTextSize(18);
        emptyText.setText(R.string.T025);
        // The empty view stands in for the list while entries is empty, for example when no listed
        // app or resource folder is found.
        listView.setEmptyView(emptyText);
		ResourceAdapter adapter = new ResourceAdapter(this, entries);
		listView.setAdapter(adapter);
		mainLayout.addView(listView);
		mainLayout.addView(emptyText);
		// Without mounted external storage no scan runs. Dialog 3 only closes itself, the spinner
		// is hidden, and loaded is set so the reload menu item still works.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			showErrorDialog(3);
			setProgressBarVisibility(false);
			progressBar.setVisibility(View.GONE);
			loaded = true;
		}
		else{
			loadTask = new LoadTask().execute();
		}
		currentPage = 2;
	}

	private void showSupport(){

		// Builds the support form: service, app and question pickers separated by caption images,
		// a device status box, a note and a send button, all in one scrolling column. The storage
		// figures are read synchronously on the UI thread. checkStorageStatus must run last
		// because it appends to statusText.
		float density = getResources().getDisplayMetrics().density;

		supTab.setImageResource(R.drawable.tag_sup_on);

		mainLayout.removeAllViews();
		setTitle(R.string.T010);

		captionImage.setImageResource(R.drawable.caption_sup);

		faqImage0 = new ImageView(this);
		faqImage0.setImageResource(R.drawable.caption_faq_sub0);
		faqImage0.setAdjustViewBounds(true);
		faqImage0.setScaleType(ScaleType.FIT_START);

		faqImage1 = new ImageView(this);
		faqImage1.setImageResource(R.drawable.caption_faq_sub1);
		faqImage1.setAdjustViewBounds(true);
		faqImage1.setScaleType(ScaleType.FIT_START);

		faqImage2 = new ImageView(this);
		faqImage2.setImageResource(R.drawable.caption_faq_sub2);
		faqImage2.setAdjustViewBounds(true);
		faqImage2.setScaleType(ScaleType.FIT_START);

		faqImage3 = new ImageView(this);
		faqImage3.setImageResource(R.drawable.caption_faq_sub3);
		faqImage3.setAdjustViewBounds(true);
		faqImage3.setScaleType(ScaleType.FIT_START);

		statusText = new TextView(this);
		statusText.setTextSize(18);
		statusText.setBackgroundResource(R.drawable.border_deepblue);
		statusText.setPadding((int)(density * 10 + 0.5f), (int)(density * 5 + 0.5f), (int)(density * 10 + 0.5f), (int)(density * 5 + 0.5f));
		// -1 picks T037 with six values (model, release, free, total, card free, card total).
		// Otherwise T038 also shows the internal total, and getInternalTotal is called a second
		// time to supply it.
		long internalTotal = getInternalTotal();
		if (internalTotal == -1) {
			statusText.setText(getString(R.string.T037, Build.MODEL, Build.VERSION.RELEASE,
					getAvailableStorage(), getTotalStorage(),
					getExtraStorageAvailable(), getExtraStorageTotal()));
		} else {
			statusText.setText(getString(R.string.T038, Build.MODEL, Build.VERSION.RELEASE,
					getAvailableStorage(), getTotalStorage(), getInternalTotal(),
					getExtraStorageAvailable(), getExtraStorageTotal()));
		}

		faqImage4 = new ImageView(this);
		faqImage4.setImageResource(R.drawable.caption_faq_sub4);
		faqImage4.setAdjustViewBounds(true);
		faqImage4.setScaleType(ScaleType.FIT_START);

		noteText = new TextView(this);
		noteText.setTextSize(18);
		noteText.setBackgroundResource(R.drawable.border_deepblue);
		noteText.setPadding((int)(density * 10 + 0.5f), (int)(density * 5 + 0.5f), (int)(density * 10 + 0.5f), (int)(density * 5 + 0.5f));
		noteText.setText(R.string.T040);

		String[] serviceText = getResources().getStringArray(R.array.service_array);
		ArrayAdapter<String> serviceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,serviceText);
		serviceAdapter.setDropDownViewResource(R.layout.dropdown_spinner);

		serviceSpinner = new Spinner(this);
		serviceSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String[] str;
				// Choosing a service refills the app picker. Positions 1 to 3 wrap that service's
				// array with T041 in front and T042 at the end, so a 5-item array gives 7 choices.
				// Any other position leaves only T041, so sending is refused with error 7.
				switch (position) {
				case 1:
					str = getResources().getStringArray(R.array.googleplay_appli_array);
					String[] s = new String[str.length + 2];
					s[0] = getString(R.string.T041);
					s[s.length - 1] = getString(R.string.T042);
					System.arraycopy(str, 0, s, 1, str.length);
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_spinner_item, s);
					adapter.setDropDownViewResource(R.layout.dropdown_spinner);
					appSpinner.setAdapter(adapter);
					break;
				case 2:
					str = getResources().getStringArray(R.array.paraori_appli_array);
					String[] s2 = new String[str.length + 2];
					s2[0] = getString(R.string.T041);
					s2[s2.length - 1] = getString(R.string.T042);
					System.arraycopy(str, 0, s2, 1, str.length);
					ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_spinner_item, s2);
					adapter2.setDropDownViewResource(R.layout.dropdown_spinner);
					appSpinner.setAdapter(adapter2);
					break;
				case 3:
					str = getResources().getStringArray(R.array.au_smartpass_array);
					String[] s3 = new String[str.length + 2];
					s3[0] = getString(R.string.T041);
					s3[s3.length - 1] = getString(R.string.T042);
					System.arraycopy(str, 0, s3, 1, str.length);
					ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_spinner_item, s3);
					adapter3.setDropDownViewResource(R.layout.dropdown_spinner);
					appSpinner.setAdapter(adapter3);
					break;
				default:
					String[] s4 = new String[1];
					s4[0] = getString(R.string.T041);
					ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_spinner_item, s4);
					adapter4.setDropDownViewResource(R.layout.dropdown_spinner);
					appSpinner.setAdapter(adapter4);
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Nothing Select
				Log.d("", "Noting Select.");
			}
		});

		serviceSpinner.setAdapter(serviceAdapter);

		// The app picker holds only the placeholder until a service is chosen.
		String[] appText = new String[1];
		appText[0] = getString(R.string.T041);

		appSpinner = new Spinner(this);
		ArrayAdapter<String> appAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,appText);
		appAdapter.setDropDownViewResource(R.layout.dropdown_spinner);
		appSpinner.setAdapter(appAdapter);

		questionSpinner = new Spinner(this);
		ArrayAdapter<String> questionAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,questions);
		questionAdapter.setDropDownViewResource(R.layout.dropdown_spinner);
		questionSpinner.setAdapter(questionAdapter);

		sendButton = new Button(this);
		sendButton.setId(10);
		sendButton.setTextSize(18);
		sendButton.setText(R.string.T015);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendFeedbackEmail();
			}

		});

        scrollView = new ScrollView(this);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams
			(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout supportLayout = new LinearLayout(this);
        // Splitting is turned off only on API 11 and later, the level the helper is annotated for.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    		setLinearMotionSplitting(supportLayout, false);

        supportLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		int horizontalValue = (int)(density * 10 + 0.5f);
		int verticalValue = (int)(density * 5 + 0.5f);
		// Form rows get 10 dp side margins and 5 dp vertical margins, converted with the same
		// rounding as elsewhere.
		lp.setMargins(horizontalValue, verticalValue, horizontalValue, verticalValue);

        supportLayout.addView(faqImage0);
        supportLayout.addView(serviceSpinner, lp);
        supportLayout.addView(faqImage1);
        supportLayout.addView(appSpinner, lp);
        supportLayout.addView(faqImage2);
        supportLayout.addView(questionSpinner, lp);
        supportLayout.addView(faqImage3);
        supportLayout.addView(statusText, lp);

		LinearLayout.LayoutParams faqNoteLayout = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		faqNoteLayout.setMargins(0, verticalValue, 0, verticalValue);
		supportLayout.addView(faqImage4, faqNoteLayout);
		supportLayout.addView(noteText, lp);

		supportLayout.addView(sendButton, lp);
        scrollView.addView(supportLayout);
		mainLayout.addView(scrollView);
		currentPage = 6;
		checkStorageStatus();
	}

	/**
	 * Cancels any running resource scan with interruption and sets all three tab images off; the
	 * page shown next turns its own tab on. Pages reached from the menu leave all three off.
	 */
	private void resetTabs() {
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		resTab.setImageResource(R.drawable.tag_res_off);
		faqTab.setImageResource(R.drawable.tag_faq_off);
		supTab.setImageResource(R.drawable.tag_sup_off);
	}

	/**
	 * Bytes stored under <external>/GalriNia/<resource package>; 0 when the folder is absent.
	 */
	private long getDataSize(ResourceItem entry) {
		long size;
		String path;
		path = Environment.getExternalStorageDirectory().getPath() + "/GalriNia/" + entry.getResourcePackage();
		size = getDirectorySize(new File(path));
		Log.i("checkResource", path + " size:" + size);
		return size;
	}

	private static boolean isDirectoryPresent(File dir) {
		if (dir.isDirectory()) {
			return true;
		}
		return false;
	}

	/**
	 * Walks package_list together with resource_package_list, obbresource_package_list, appNames
	 * and resourceFlags at the same index. An index is skipped if its flag is 0 or if its resource
	 * package is already listed, so the first app naming a resource package wins. An entry is
	 * added when its app is installed or, failing that, when its resource folders exist.
	 */
	private List<ResourceItem> buildAppEntries() {

		// リソース取り扱い対象のアプリを列挙する

		String[] packageNames = getResources().getStringArray(R.array.package_list);
		String[] resourcePackageNames = getResources().getStringArray(R.array.resource_package_list);
		String[] obbResourcePackageNames = getResources().getStringArray(R.array.obbresource_package_list);

		// 連携アプリのアプリケーション情報を取得するためのクラスのインスタンス
		final PackageManager pm = getPackageManager();
		List<ResourceItem> entries = new ArrayList<ResourceItem>();

		ResourceItem[] target = new ResourceItem[packageNames.length];
		boolean alreadyListed = false;
		int cnt = 0;

		for (int i = 0; i < packageNames.length; i++) {

			if(resourceFlags[i] == 0) {
				continue;
			}

			alreadyListed = false;
			for (int j = 0; j < cnt; j++) {
				if (target[j] == null) break;
				if (target[j].getResourcePackage().equals(resourcePackageNames[i])) {
					alreadyListed = true;
					break;
				}
			}
			if (!alreadyListed) {
				/*
				 * 指定したパッケージ名のアプリがインストールされているかどうかをチェックする
				 */
				try {
					ApplicationInfo info = pm.getApplicationInfo(packageNames[i], 0);
					target[cnt] = new ResourceItem();
					target[cnt].setLabel(appNames[i]);
					target[cnt].setDataFolder(packageNames[i]);
					// dataFolder holds the app package name and packageName holds the obb name;
					// hasResourceFilesFor and getObbSize build the obb path from dataFolder.
					target[cnt].setSize(-1);
					target[cnt].setResourceFlag(resourceFlags[i]);
					target[cnt].setResourcePackage(resourcePackageNames[i]);
					target[cnt].setPackageName(obbResourcePackageNames[i]);
					cnt++;
					Log.i("checkInstall", info.packageName + " is found.");
				} catch (NameNotFoundException e) {

					// Not installed: the app is still listed when any of its resource folders
					// exist on external storage.
					if(hasResourceFiles(resourcePackageNames[i], obbResourcePackageNames[i])){
						target[cnt] = new ResourceItem();
						target[cnt].setLabel(appNames[i]);
						target[cnt].setDataFolder(packageNames[i]);
						target[cnt].setSize(-1);
						target[cnt].setResourceFlag(resourceFlags[i]);
						target[cnt].setResourcePackage(resourcePackageNames[i]);
						target[cnt].setPackageName(obbResourcePackageNames[i]);
						cnt++;
						Log.i("checkInstall", packageNames[i] + " is found.");
					}
					else {
						Log.i("checkInstall", packageNames[i] + " resource is not found");
					}
				}
			}
		}

		// target is sized for every package but only its first cnt slots are filled, so just those
		// are copied out.
		for (int i = 0; i < cnt; i++ ) {
			entries.add(target[i]);
		}

		return entries;
	}

	/**
	 * Adds the data folder and obb folder sizes in bytes. Any exception during either walk returns
	 * -100, which LoadTask treats as a signal to stop.
	 */
	private long getTotalSize(ResourceItem item) {

		long size = 0;

		try {
			size =
					getDataSize(item) +
					getObbSize(item);
		} catch (Exception ex) {
			// 走査中のバックグラウンドスレッドから呼ばれるので、ダイアログはUIスレッドで出す
			runOnUiThread(new Runnable(){
				public void run(){
					showErrorDialog(4);
				}
			});
			return -100L;
		}

		return size;
	}

	/**
	 * True if either <external>/GalriNia/<resource package> or the obb directory exists. For the
	 * one package named below, the second check uses its Android/data files folder instead of
	 * Android/obb. Only the existence of directories is tested, not their contents, so an empty
	 * folder counts.
	 */
	public static boolean hasResourceFiles(String resourcePackageName, String obbResourcePackageName) {

		boolean present = false;

		String path;

		path = Environment.getExternalStorageDirectory().getPath() + "/GalriNia/" + resourcePackageName;
		present |= isDirectoryPresent(new File(path));
		path =Environment.getExternalStorageDirectory().getPath() + "/Android/obb/" + obbResourcePackageName;
		if (obbResourcePackageName.equals("net.galrinia.ol11400asl00001")) {
			path =Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + obbResourcePackageName + "/files";
		}
		present |= isDirectoryPresent(new File(path));

		return present;
	}

	/**
	 * Same test as hasResourceFiles, but the second folder name comes from the item's dataFolder,
	 * which buildAppEntries sets to the app package name.
	 */
	public static boolean hasResourceFilesFor(ResourceItem item) {

		boolean present = false;

		String path;

		path = Environment.getExternalStorageDirectory().getPath() + "/GalriNia/" + item.getResourcePackage();
		present |= isDirectoryPresent(new File(path));
		path =Environment.getExternalStorageDirectory().getPath() + "/Android/obb/" + item.getDataFolder();
		if (item.getDataFolder().equals("net.galrinia.ol11400asl00001")) {
			path =Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + item.getDataFolder() + "/files";
		}
		present |= isDirectoryPresent(new File(path));

		return present;
	}

	/**
	 * Appends one of two notes to statusText, depending on where resource folders appear to live.
	 * The mount list is prepared as in getExtraStorageTotal. A found folder counts as outer when
	 * the front mount equals the external storage path and as inner otherwise, so all found
	 * folders land on the same side.
	 */
	private void checkStorageStatus() {

		boolean inner = false;
		boolean outer = false;

		List<String> storageList;
		String[] packageNames  = getResources().getStringArray(R.array.resource_package_list);
		String[] obbPackageNames = getResources().getStringArray(R.array.obbresource_package_list);
		String path;
		boolean result;
		storageList = getMountPoints();
		for (int i = 0; i < storageList.size(); i++) {
			Log.d("storegeList[" + i + "]", "" + storageList.get(i));
			// マウントされていないストレージを除外する
			if(!isMounted(storageList.get(i))){
				storageList.remove(i);
				i--;
			}
			if (i < 0)	break;
			// ストレージを探す
			if(Build.MODEL.equals("Sony Tablet S") || Build.MODEL.equals("Sony Tablet P")
					|| Build.MODEL.equals("Xperia Tablet S") || Build.MODEL.equals("Xperia Tablet Z")){

				if(storageList.get(i).equals("/mnt/sdcard")){
					storageList.remove(i);
					i--;
				}
				storageList.add(0, "/mnt/sdcard2");
			}
			if (i < 0) break;
			if(storageList.get(i).equals(Environment.getExternalStorageDirectory() + "/external_sd") ||
					storageList.get(i).equals("/storage/sdcard1") ||
					storageList.get(i).equals("/mnt/extSdCard")   ||
					storageList.get(i).equals("/storage/extSdCard")  ||
					storageList.get(i).equals("/mnt/ext_card")  	 ||
					storageList.get(i).equals("/storage/ext_sd/")    ||
					storageList.get(i).equals("/mnt/sdcard/ext_sd/") ||
					storageList.get(i).equals("/mnt/sdcard2") ||
					storageList.get(i).equals("/storage/external_SD") ||
					storageList.get(i).equals(Environment.getExternalStorageDirectory() + "/usbStorage") ||
					storageList.get(i).equals("/storage/removable/sdcard1")) {

				storageList.add(0, storageList.get(i));
				storageList.remove(i);
			}
		}

		// For this manufacturer the -ext path is put in front, so the front never equals the
		// external storage path and found folders count as inner.
		if (Build.MANUFACTURER.equals("motorola")) {
			// モトローラ端末では末尾に -ext を付けたパスを先頭に加える
			storageList.add(0, Environment.getExternalStorageDirectory() + "-ext");
		}

		for (int i = 0; i < packageNames.length; i++) {
			path = Environment.getExternalStorageDirectory().getPath() + "/GalriNia/" + packageNames[i];
			result = isDirectoryPresent(new File(path));
			if (result) {
				Log.d("checkStorage", "path:" + path + "\nEnvironment.getExternalStorageDirectory():"+Environment.getExternalStorageDirectory()+":");
				if (!storageList.isEmpty()) {
					Log.d("", "storageList.get(0):" + storageList.get(0) + ":" + storageList.get(0).equals(Environment.getExternalStorageDirectory().getPath()));
				}
				if (!storageList.isEmpty() && storageList.get(0).equals(Environment.getExternalStorageDirectory().getPath())) {
					Log.d("checkStorage", "outer");
					outer |= result;
				} else {
					Log.d("checkStorage", "inner");
					inner |= result;
				}
				Log.d("", "Environment.getExternalStoragePublicDirectory()" + Environment.getExternalStoragePublicDirectory(""));
			}
			path = Environment.getExternalStorageDirectory().getPath() + "/Android/obb/" + obbPackageNames[i];
			result = isDirectoryPresent(new File(path));
			if (result) {
				Log.d("checkStorage", "obbPath:" + path + "\nEnvironment.getExternalStorageDirectory():"+Environment.getExternalStorageDirectory());
				if (!storageList.isEmpty() && storageList.get(0).equals(Environment.getExternalStorageDirectory().getPath())) {
					Log.d("checkStorage", "outer");
					outer |= result;
				} else {
					Log.d("checkStorage", "inner");
					inner |= result;
				}
			}
		}
		Log.d("result", "inner:" + inner + "\nouter:" + outer);
		// Traced case by case, this reduces to T044 exactly when the front mount equals the
		// external storage path, because outer can only be set then and inner never is; in every
		// other case, including an empty list, T043 is appended.
		if (!inner) {
			if (inner || outer) {
				statusText.setText(statusText.getText() + "\n" + getString(R.string.T044));
			}
			else if (!storageList.isEmpty() && storageList.get(0).equals(Environment.getExternalStorageDirectory().getPath())) {
				statusText.setText(statusText.getText() + "\n" + getString(R.string.T044));
			} else {
				statusText.setText(statusText.getText() + "\n" + getString(R.string.T043));
			}
		} else {
			statusText.setText(statusText.getText() + "\n" + getString(R.string.T043));
		}
	}

	/**
	 * Bytes under <external>/Android/obb/<dataFolder>, or under Android/data/<dataFolder>/files
	 * for the package named below; 0 when absent.
	 */
	private long getObbSize(ResourceItem entry) {
		long size;
		String path;
		path = Environment.getExternalStorageDirectory().getPath() + "/Android/obb/" + entry.getDataFolder();

		if(entry.getDataFolder().equals("net.galrinia.ol11400asl00001")){
			path =Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + entry.getDataFolder() + "/files";
		}

		size = getDirectorySize(new File(path));
		Log.i("checkResource", path + " size:" + size);
		return size;
	}

	private void buildLayout() {
		rootLayout = new RelativeLayout(this);
		rootLayout.setBackgroundColor(Color.WHITE);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    		setRelativeMotionSplitting(rootLayout, false);
		setContentView(rootLayout);

		bannerLayout = new RelativeLayout(this);
		bannerLayout.setId(1);
		bannerLayout.setBackgroundColor(Color.rgb(63, 63, 127));

		// 環境変数表示テスト
		toast = Toast.makeText(this, "環境変数一覧：" + System.getenv(), Toast.LENGTH_LONG);
		bannerLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                toast.show();
            }
        });

		captionImage = new ImageView(this);
		captionImage.setAdjustViewBounds(true);
		captionImage.setScaleType(ScaleType.FIT_START);
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleInverse);
		captionImage.setImageResource(R.drawable.caption_res);
		RelativeLayout.LayoutParams lp =
				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bannerLayout.addView(captionImage, lp);
		RelativeLayout.LayoutParams progressParams =
				new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		progressParams.addRule(RelativeLayout.CENTER_VERTICAL);
		bannerLayout.addView(progressBar, progressParams);
		RelativeLayout.LayoutParams lp2 =
				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rootLayout.addView(bannerLayout, lp2);

		mainLayout = new LinearLayout(this);
		mainLayout.setId(2);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams
			(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Placeholder content; the first show method clears mainLayout and replaces it.
		titleText = new TextView(this);
		titleText.setTextSize(20);
		titleText.setPadding(10,5,10,5);
		titleText.setText("mainView");
		mainLayout.addView(titleText);

		// バナー(id 1)の下、タブバー(id 3)の上に配置する
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rlp.addRule(RelativeLayout.BELOW, 1);
		rlp.addRule(RelativeLayout.ABOVE, 3);
		rootLayout.addView(mainLayout, rlp);

		// タブバー表示領域
		tabBar = new LinearLayout(this);
		tabBar.setId(3);

		tabBar.setLayoutParams(new LinearLayout.LayoutParams
				(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		tabBar.setBackgroundColor(Color.rgb(63, 63, 127));
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			setLinearMotionSplitting(tabBar, false);
		resTab = new ImageView(this);
		resTab.setImageResource(R.drawable.tag_res_on);
		resTab.setLayoutParams(new LinearLayout.LayoutParams
				(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
		resTab.setAdjustViewBounds(true);
		resTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the resources tab while already on it does nothing, so a running scan is
				// not restarted; the other tabs always rebuild their page.
				if (currentPage == 2) return;
				resetTabs();
				setProgressBarIndeterminateVisibility(false);
				progressBar.setVisibility(View.GONE);
				if(loadingBar.getVisibility() == View.VISIBLE){
					loadingBar.setVisibility(View.GONE);
				}
				showResources();
			}

		});
		tabBar.addView(resTab);
		faqTab = new ImageView(this);
		faqTab.setImageResource(R.drawable.tag_faq_off);
		faqTab.setLayoutParams(new LinearLayout.LayoutParams
				(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
		faqTab.setAdjustViewBounds(true);
		faqTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetTabs();
				setProgressBarIndeterminateVisibility(false);
				progressBar.setVisibility(View.GONE);
				if(loadingBar.getVisibility() == View.VISIBLE){
					loadingBar.setVisibility(View.GONE);
				}
				showFaqList();
			}

		});
		tabBar.addView(faqTab);

		supTab = new ImageView(this);
		supTab.setImageResource(R.drawable.tag_sup_off);
		supTab.setLayoutParams(new LinearLayout.LayoutParams
				(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
		supTab.setAdjustViewBounds(true);
		supTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetTabs();
				setProgressBarIndeterminateVisibility(false);
				progressBar.setVisibility(View.GONE);
				if(loadingBar.getVisibility() == View.VISIBLE){
					loadingBar.setVisibility(View.GONE);
				}
				showSupport();
			}

		});
		tabBar.addView(supTab);

		// フッタ(id 4)の上に配置する
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams
				(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp3.addRule(RelativeLayout.ABOVE, 4);
        rootLayout.addView(tabBar, lp3);

        // 著作権フッタ表示領域
        footer = new LinearLayout(this);
        footer.setBackgroundColor(Color.BLACK);
        footer.setId(4);

        copyrightImage = new ImageView(this);
        copyrightImage.setLayoutParams(new RelativeLayout.LayoutParams
			(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		copyrightImage.setAdjustViewBounds(true);
		copyrightImage.setImageResource(R.drawable.copyright);

		RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams
				(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		footer.addView(copyrightImage);
        rootLayout.addView(footer, lp4);

        loadingBar = new ProgressBar(this);
        RelativeLayout.LayoutParams loadingLp = new RelativeLayout.LayoutParams
        		(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        loadingLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(loadingBar, loadingLp);
        // Hidden until a web page starts loading.
        loadingBar.setVisibility(View.GONE);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ここでハンドラを設定する。
		Thread.setDefaultUncaughtExceptionHandler( new CrashHandler(this));

		// The arrays are loaded before any page is built, because buildAppEntries, showAppList and
		// showSupport index them. On API 23 and later without write permission no layout exists
		// until the request is granted, so nothing may touch the view fields before then.
		appNames = getResources().getStringArray(R.array.appli_list);
		appUrls = getResources().getStringArray(R.array.url_list);
		resourceFlags = getResources().getIntArray(R.array.resource_list);
		questions = getResources().getStringArray(R.array.question_array);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
			ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			showWritePermissionDialog();
		} else {
			buildLayout();
			showResources();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Item ids 0 to 3 are the cases in onOptionsItemSelected; onPrepareOptionsMenu finds the
		// reload item at position 0 because it is added first.
		menu.add(Menu.NONE, 0, Menu.NONE, R.string.T019);
		menu.add(Menu.NONE, 1, Menu.NONE, R.string.T020);
		menu.add(Menu.NONE, 2, Menu.NONE, R.string.T021);
		menu.add(Menu.NONE, 3, Menu.NONE, R.string.T004);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// On the web page (1) and the FAQ answer (5), back goes up one level inside this activity
		// without passing the event to super; on all other pages the default handling runs.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(currentPage == 1) {
				if(loadingBar.getVisibility() == View.VISIBLE){
					loadingBar.setVisibility(View.GONE);
				}
				showAppList();
				return false;
			}
			else if(currentPage == 5){
				showFaqList();
				return false;
			}
			else{
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()) {
		case 0:
			// Reload runs only after the previous scan has finished or was skipped.
			if (loaded) {
				showResources();
			}
			return true;
		case 1:
			resetTabs();
			setProgressBarIndeterminateVisibility(false);
			progressBar.setVisibility(View.GONE);
			showHelp();
			return true;
		case 2:
			finish();
			return true;
		case 3:
			resetTabs();
			setProgressBarIndeterminateVisibility(false);
			progressBar.setVisibility(View.GONE);
			showAppList();
			return true;
		default:
			return false;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The reload item is shown only on the resources page.
		if (currentPage == 2) {
			menu.getItem(0).setVisible(true);
		}
		else menu.getItem(0).setVisible(false);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == permissionRequestCode) {
			// Only a single granted result builds the layout. Anything else, including an empty
			// array from an interrupted request, leads to the exit dialog.
			if (grantResults.length ==1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				//パーミッションがとれたのでレイアウトを初期化
				buildLayout();
				showResources();
			} else {
				//パーミッション取得を拒否したので、アプリを終了させるアラート
				AlertDialog alertDialog = new AlertDialog.Builder(this)
						.setCancelable(false)
						.setTitle("パーミッション取得エラー")
						.setMessage("ストレージへの書き込み権限が無い為、アプリを終了します。")
						.setPositiveButton(android.R.string.ok, new OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Denial ends the app: the activity finishes and System.exit stops
								// the process.
								finish();
								System.runFinalizersOnExit(true);
								System.exit(0);
							}
						})
					.create();
				alertDialog.show();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
