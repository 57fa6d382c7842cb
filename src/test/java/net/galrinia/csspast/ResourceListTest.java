/*
 * Checks the resource tab of MainActivity, which scans external storage for each known app's
 * folders, lists the apps that have any with their total size in MB, and deletes an app's folders
 * after confirmation. Files are made with file() before startMain so the first scan sees them,
 * apps are installed through the shadow PackageManager, and deletion runs as an AsyncTask, so
 * tests that click a dialog button without runTasks can act while it waits in the paused executor.
 */
package net.galrinia.csspast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ResourceListTest extends AppTestCase {
	/**
	 * Registers a package with a plain label, which the list uses as its name.
	 */
	private void install(String packageName, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private void delete(MainActivity activity, int row) {
		// Each adapter row holds its own delete button under R.id.deletebtn.
		row(activity, row).findViewById(R.id.deletebtn).performClick();
		runTasks();
	}

	@Test
	public void listsAppsWithResourceFoldersAndTheirSizes() throws Exception {
		file("GalriNia/ol11400/a.bin", 2 * MB);
		// One app's folders: 2 MB under GalriNia/ol11400 and 1 MB under its Android/data folder,
		// listed together as 3 MB.
		file("Android/data/net.galrinia.ol11400asl00001/files/b.bin", MB);
		file("GalriNia/sy201/c.bin", 5 * MB);
		String screen = screen(startMain());
		assertTrue(screen.contains("ギャルリニア オンライン\n  3 MB\n"));
		assertTrue(screen.contains("星空の冒険\n  5 MB\n"));
		// Only the sy201 row shows; apps with no folder are absent.
		assertFalse(screen.contains("星空の冒険 HD"));
		assertFalse(screen.contains("パズルキャッスル"));
	}

	@Test
	public void installedAppWithoutFoldersIsNotAcquiredAndAFlagOfZeroIsNeverListed() throws Exception {
		install("net.galrinia.sy20101", "星空の冒険 HD");
		install("net.galrinia.pc30100", "パズルキャッスル");
		file("GalriNia/pc301/a.bin", MB);
		String screen = screen(startMain());
		// Installed but with no folders, the app still shows, with the not-acquired text in place
		// of a size.
		assertTrue(screen.contains("星空の冒険 HD\n  未取得\n"));
		// pc301 has 1 MB on disk, yet this app stays out of the list.
		assertFalse(screen.contains("パズルキャッスル"));
	}

	@Test
	public void emptyListShowsTheNoDataTextAndUnmountedStorageTheError() {
		assertTrue(screen(startMain()).contains("リソースデータはありません。"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// A fresh activity sees the unmounted state and shows the storage error dialog.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("SDカード(外部ストレージ)がマウントされていません。", shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void reloadShowsOnlyOnTheResourcesPageAndRescans() throws Exception {
		MainActivity activity = startMain();
		RoboMenu menu = new RoboMenu(activity);
		// The RoboMenu is filled and prepared by hand so item visibility can be read.
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		assertTrue(menu.getItem(0).isVisible());
		// Made after the first scan, so it shows only once menu item 0 rescans.
		file("GalriNia/ol11400/a.bin", MB);
		shadowOf(activity).clickMenuItem(0);
		runTasks();
		assertTrue(screen(activity).contains("ギャルリニア オンライン\n  1 MB\n"));
		tab(activity, 1);
		// Prepared again after switching to tab 1, the reload item is hidden.
		activity.onPrepareOptionsMenu(menu);
		assertFalse(menu.getItem(0).isVisible());
	}

	@Test
	public void deleteConfirmsWithTheSizeThenRemovesBothFoldersAndTheRow() throws Exception {
		file("GalriNia/sy201/a.bin", 5 * MB);
		// The obb folder is counted too: 5 MB + 1 MB shows as 6 MB in the question.
		File obb = file("Android/obb/net.galrinia.sy20100/main.obb", MB);
		MainActivity activity = startMain();
		delete(activity, 0);
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("「星空の冒険」のリソースデータ (6 MB) を削除しますか？"));
		// The negative button confirms the deletion.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("「星空の冒険」のリソースデータを削除しました。", shadowOf(dialog()).getMessage().toString());
		assertFalse(new File(storage, "GalriNia/sy201").exists());
		assertFalse(obb.getParentFile().exists());
		assertTrue(screen(activity).contains("リソースデータはありません。"));
	}

	@Test
	public void deletingOneOfTwoRowsDropsThatRowAndKeepsTheOther() throws Exception {
		file("GalriNia/ol11400/a.bin", 2 * MB);
		file("GalriNia/sy201/a.bin", 5 * MB);
		MainActivity activity = startMain();
		delete(activity, 0);
		click(DialogInterface.BUTTON_NEGATIVE);
		String screen = screen(activity);
		assertFalse(screen.contains("ギャルリニア オンライン\n"));
		assertTrue(screen.contains("星空の冒険\n  5 MB\n"));
	}

	@Test
	public void storageRemovedWhileDeletingShowsTheStorageError() throws Exception {
		file("GalriNia/sy201/a.bin", MB);
		MainActivity activity = startMain();
		delete(activity, 0);
		// The click starts the task without runTasks, so it waits in the executor; idling shows
		// the progress dialog, and storage is removed before the task runs.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		runTasks();
		List<String> messages = new ArrayList<String>();
		// The error need not be the latest dialog, so every dialog shown is searched.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			messages.add(String.valueOf(shadowOf((AlertDialog) shown).getMessage()));
		}
		assertTrue(messages.contains("SDカード(外部ストレージ)がマウントされていません。"));
	}

	@Test
	public void sharedResourcesWarnWithBothAppsAndCancelKeepsTheFiles() throws Exception {
		// Both packages use the sy201 folder, so the deletion warns with both names.
		install("net.galrinia.sy20100", "星空の冒険");
		install("net.galrinia.sy20101", "星空の冒険 HD");
		File data = file("GalriNia/sy201/a.bin", MB);
		MainActivity activity = startMain();
		delete(activity, 0);
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("・星空の冒険\n・星空の冒険 HD\n"));
		// Here the negative button cancels, leaving the file.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(data.exists());
	}

	@Test
	public void abortStopsTheDeletionAndReloadsTheRows() throws Exception {
		File data = file("GalriNia/sy201/a.bin", 2 * MB);
		MainActivity activity = startMain();
		delete(activity, 0);
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// While the task waits, the negative button reads as abort.
		assertEquals("中断", dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// Added during the wait; the 3 MB row after abort (2 + 1) shows the list was scanned
		// again.
		file("GalriNia/sy201/b.bin", MB);
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(data.exists());
		assertTrue(screen(activity).contains("星空の冒険\n  3 MB\n"));
	}
}
