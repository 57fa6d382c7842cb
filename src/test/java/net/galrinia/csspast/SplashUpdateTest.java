/*
 * Checks SplashActivity's version check and update: startSplash writes the version file and APK
 * into a temporary folder, serves it through AppTestCase.serve and builds the splash, whose
 * AsyncTask fetches the version. A newer version brings an update dialog that downloads the APK
 * into the app's cache, compares its signature with the installed app's and starts the installer
 * through a FileProvider URI; a missing version file brings the server error; a matching version
 * lets the animation thread start MainActivity after a tap. Home and back during these steps must
 * start nothing.
 */
package net.galrinia.csspast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

public class SplashUpdateTest extends AppTestCase {
	@Rule
	public TemporaryFolder server = new TemporaryFolder();
	/**
	 * The APK body; the download must equal these bytes.
	 */
	private final byte[] apk = "new csspast".getBytes();
	private ActivityController<SplashActivity> controller;

	private SplashActivity startSplash(String latestVersion) throws Exception {
		File tools = server.newFolder("supportapp", "tools");
		// Null leaves the version file out, so its request gets a 404.
		if (latestVersion != null) Files.write(new File(tools, "csspast.dat").toPath(), latestVersion.getBytes());
		Files.write(new File(tools, "csspast.apk").toPath(), apk);
		serve(server.getRoot());
		controller = Robolectric.buildActivity(SplashActivity.class).setup();
		// Lets the version check finish and its dialog show.
		runTasks();
		return controller.get();
	}

	private static Thread animation(SplashActivity splash) throws Exception {
		// Read by reflection so a test can join the animation thread and wait for what it does.
		Field field = SplashActivity.class.getDeclaredField("animThread");
		field.setAccessible(true);
		return (Thread) field.get(splash);
	}

	/** Home: onStop finishes the splash, and Android then destroys it. */
	private void pressHome() {
		controller.pause().stop().destroy();
		runTasks();
	}

	@Test
	public void newerVersionDownloadsAndInstallsAnApkWithTheAppsSignature() throws Exception {
		SplashActivity splash = startSplash("1.1");
		assertTrue(screen(splash).contains("新しいバージョンがあります"));
		Signature[] own = { new Signature("0123abcd") };
		// The installed app and the archive at the download path get the same signature, so the
		// check passes.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = own;
		File download = new File(app.getCacheDir(), "download/csspast.apk");
		PackageInfo archive = new PackageInfo();
		archive.signatures = own;
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(download.getPath(), archive);
		click(DialogInterface.BUTTON_NEGATIVE);
		// アプリ専用の領域なので、検証後に他のアプリが差し替えられない
		assertFalse(new File(storage, "download/csspast.apk").exists());
		assertArrayEquals(apk, Files.readAllBytes(download.toPath()));
		Intent install = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The URI names the provider authority and the download path under the cache folder.
		assertEquals("content://net.galrinia.csspast.fileprovider/download/csspast.apk", install.getData().toString());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}

	@Test
	public void apkWithAnotherSignatureIsDeletedAndTheSplashCloses() throws Exception {
		SplashActivity splash = startSplash("1.1");
		click(DialogInterface.BUTTON_NEGATIVE);
		// No archive info is registered for the download path here, so the signatures do not match
		// and the file is removed.
		assertFalse(new File(app.getCacheDir(), "download/csspast.apk").exists());
		assertTrue(splash.isFinishing());
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void missingVersionFileShowsTheServerErrorWhoseButtonCloses() throws Exception {
		SplashActivity splash = startSplash(null);
		assertTrue(screen(splash).contains("サーバーに接続できませんでした。"));
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void okContinuesAndBackDuringTheSplashOpensNoMainScreen() throws Exception {
		SplashActivity splash = startSplash(null);
		// With no version file the server error shows, and OK continues to the splash animation.
		click(DialogInterface.BUTTON_POSITIVE);
		splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// Waits up to 10 s for the animation thread to end.
		animation(splash).join(10000);
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void aVersionLongerThanOneReadMatchesAndATapOpensTheMainScreen() throws Exception {
		// The installed versionName and the served file hold the same longer string, so no update
		// dialog shows.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.20261212";
		SplashActivity splash = startSplash("1.0.20261212");
		assertEquals(null, dialog());
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		animation(splash).join(10000);
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeDuringTheCheckOrTheSplashOpensNothingMore() throws Exception {
		// A version of 1.0 brings no update dialog, so the animation thread starts.
		SplashActivity splash = startSplash("1.0");
		Thread animation = animation(splash);
		pressHome();
		animation.join(10000);
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		Files.write(new File(server.getRoot(), "supportapp/tools/csspast.dat").toPath(), "1.1".getBytes());
		// Built without runTasks, so the version check waits in the executor while the checking
		// dialog shows.
		controller = Robolectric.buildActivity(SplashActivity.class).setup();
		Dialog checking = ShadowDialog.getLatestDialog();
		pressHome();
		// pressHome runs the queued check after the splash is gone; the latest dialog is
		// unchanged, so no update dialog opened.
		assertEquals(checking, ShadowDialog.getLatestDialog());
	}
}
