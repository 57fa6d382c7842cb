/*
 * Runs the whole start: the launcher activity found from the manifest, its version check against
 * the default served folder, then the MainActivity it starts, printing the screen at each step.
 */
package net.galrinia.csspast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import updates.UpdateServer;

/** The start: the launcher activity as Android resolves it, against the update server's stand-in. */
public class StartTest extends AppTestCase {
	@Test
	@SuppressWarnings("unchecked")
	public void launcherChecksTheVersionAndOpensTheMainScreen() throws Exception {
		serve(UpdateServer.DEFAULT_FOLDER);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// Resolved from the manifest's launcher intent filter rather than named, so the test
		// follows the declared entry point.
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
		Activity splash = Robolectric.buildActivity((Class<Activity>) Class.forName(launcher.activityInfo.name), launch).setup().get();
		show("launch", splash);
		assertTrue(screen(splash).contains("Application Version - 1.0"));
		runTasks();
		show("version checked: same as versionName", splash);
		Intent next = null;
		// Polls up to 400 × 25 ms, about 10 s, idling the main looper each time so posts from the
		// splash's animation thread are handled.
		for (int i = 0; next == null && i < 400; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Built from the started intent so it gets the same extras.
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		runTasks();
		show("splash ended", main);
	}

	private void show(String step, Activity activity) {
		System.out.println("== " + step + "\n" + screen(activity));
	}
}
