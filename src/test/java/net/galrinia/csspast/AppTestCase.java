/*
 * Base for the app's Robolectric tests: before each test it mounts external storage, grants the
 * write permission and routes AsyncTasks into a paused executor, and after each test it restores
 * the default crash handler and stops the executor and any HTTP server. Tests drive the app
 * through startMain, tab and click, each of which ends in runTasks so that queued background work
 * and the main-thread posts it makes have finished before an assertion. screen, row, find and
 * findAll read the view tree back, and screen flattens it into indented text that assertions
 * search with contains.
 */
package net.galrinia.csspast;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.sun.net.httpserver.HttpServer;
import updates.UpdateServer;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The device as the tests set it: storage mounted, permission granted, AsyncTasks run on demand. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/**
	 * Bytes in one mebibyte; tests build file sizes from it and expect the list to show the same
	 * count of MB.
	 */
	protected static final int MB = 1024 * 1024;
	protected final Application app = RuntimeEnvironment.getApplication();
	/**
	 * AsyncTasks land here and stay queued until runAll, which lets a test act between a task's
	 * start and its work.
	 */
	protected final PausedExecutorService executor = new PausedExecutorService();
	protected File storage;
	/**
	 * Saved in setUpDevice so restoreHandler can undo the crash handler MainActivity installs.
	 */
	private Thread.UncaughtExceptionHandler previousHandler;
	/**
	 * Set only by serve, so it stays null when a test serves nothing.
	 */
	private HttpServer server;

	@Before
	public void setUpDevice() throws Exception {
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Done before any activity is built so that every AsyncTask it starts waits here.
		ShadowPausedAsyncTask.overrideExecutor(executor);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Read after the state is set; files made by file() go under this folder.
		storage = Environment.getExternalStorageDirectory();
		// FileProvider keeps its parsed path roots in a private static map that outlives the test,
		// while each test gets a new application with new directories, so the map is cleared to
		// keep content URIs from being built against an earlier test's folders.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	@After
	public void restoreHandler() {
		// MainActivity installs CrashHandler, which exits the JVM
		Thread.setDefaultUncaughtExceptionHandler(previousHandler);
		// shutdownNow drops tasks a test left queued so they cannot run into the next test.
		executor.shutdownNow();
		if (server != null) server.stop(0);
	}

	/** Points the app's fixed update URLs at the stand-in serving folder. */
	protected void serve(File folder) throws Exception {
		// Port 0 lets the system pick a free port, which is read back below.
		server = UpdateServer.start(folder, 0);
		// With these proxy properties, HTTP requests go to the local server with their full URL,
		// whatever host the app names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	protected MainActivity startMain() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Activity setup only starts the AsyncTasks; runTasks lets them finish and post their
		// results.
		runTasks();
		return activity;
	}

	/** Runs the queued AsyncTasks and what they post to the main thread. */
	protected void runTasks() {
		// Example: idle delivers a click that starts a task, runAll runs it and returns 1, and the
		// loop idles again to deliver its result; if that result starts another task the loop
		// repeats, and it stops once runAll finds nothing.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (executor.runAll() > 0);
		// One last pass so nothing posted to the main looper is left pending when runTasks
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A file of the given size under external storage, with its folders. */
	protected File file(String path, long bytes) throws Exception {
		File file = new File(storage, path);
		// Parent folders are created first; the path is relative to storage.
		file.getParentFile().mkdirs();
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			// setLength sets the exact length the app's size scan will read, without writing
			// content.
			raf.setLength(bytes);
		}
		return file;
	}

	protected static AlertDialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Null when no dialog has been shown or the latest one is no longer showing; the cast
		// expects the app's dialogs to be AlertDialogs.
		return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
	}

	protected void click(int button) {
		// Needs a showing dialog, since dialog() returns null otherwise; runTasks then lets any
		// task the button starts finish.
		dialog().getButton(button).performClick();
		runTasks();
	}

	/** Taps tab index of MainActivity's tab bar (id 3). */
	protected void tab(MainActivity activity, int index) {
		((ViewGroup) activity.findViewById(3)).getChildAt(index).performClick();
		runTasks();
	}

	/** Row i of the activity's list, as its adapter makes it. */
	protected static View row(Activity activity, int i) {
		ListView list = find(activity.getWindow().getDecorView(), ListView.class);
		// A null convertView makes the adapter build a fresh row, so this is not the view on
		// screen, but it carries whatever listeners the adapter sets.
		return list.getAdapter().getView(i, null, list);
	}

	protected static <T extends View> T find(View view, Class<T> type) {
		// First match in depth-first order, parent before children; with no match get(0) throws
		// IndexOutOfBoundsException.
		return findAll(view, type, new ArrayList<T>()).get(0);
	}

	protected static <T extends View> List<T> findAll(View view, Class<T> type, List<T> found) {
		// The view is added before its children are walked, giving pre-order.
		if (type.isInstance(view)) found.add(type.cast(view));
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			findAll(((ViewGroup) view).getChildAt(i), type, found);
		}
		return found;
	}

	/** What a person sees: the title, the visible texts and rows, and a showing dialog. */
	protected static String screen(Activity activity) {
		// Example: the text starts "[MainActivity] title", then each visible text follows on its
		// own line as "  text".
		StringBuilder sb = new StringBuilder("[" + activity.getClass().getSimpleName() + "] " + activity.getTitle() + "\n");
		texts(activity.getWindow().getDecorView(), sb);
		if (dialog() != null) {
			sb.append(" dialog:\n");
			texts(dialog().getWindow().getDecorView(), sb);
		}
		return sb.toString();
	}

	private static void texts(View view, StringBuilder sb) {
		// An invisible or gone view hides its whole subtree, so hidden pages of the app do not
		// show up in assertions.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof ListView) {
			ListAdapter adapter = ((ListView) view).getAdapter();
			// Every adapter row is drawn, not only those that would fit on screen, and each ends
			// with "  --"; tests rely on this when joining names with "\n  --\n  ".
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				texts(adapter.getView(i, null, (ListView) view), sb);
				sb.append("  --\n");
			}
		} else if (view instanceof Spinner) {
			// Only the selected item shows, in angle brackets; the spinner's children are not
			// walked.
			sb.append("  <").append(((Spinner) view).getSelectedItem()).append(">\n");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Empty TextViews add nothing.
			sb.append("  ").append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
