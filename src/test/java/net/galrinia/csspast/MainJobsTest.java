/*
 * Drives MainActivity's screens besides the resource list: the storage permission dialog and
 * request, the FAQ tab, the support tab with its three spinners and its mail button (view id 10),
 * the options menu with help, the app list and exit, and the banner. Each step acts on the view
 * tree as AppTestCase reads it, with spinner choices made by select and list taps by clickRow.
 * Started activities such as the mail intent are read back from the shadow activity instead of
 * being run.
 */
package net.galrinia.csspast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class MainJobsTest extends AppTestCase {
	/**
	 * A single key-down for back, handed straight to onKeyDown.
	 */
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	private void clickRow(MainActivity activity, int position) {
		ListView list = find(activity.getWindow().getDecorView(), ListView.class);
		// The row comes from the adapter, and its position also serves as the item id.
		list.performItemClick(row(activity, position), position, position);
		runTasks();
	}

	@Test
	public void permissionIsExplainedRequestedAndItsAnswerBuildsTheScreenOrEndsTheApp() {
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Built without startMain so the test can look at the explanation dialog before any task
		// runs.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(screen(activity).contains("ストレージへの書き込み権限が必要です。"));
		click(DialogInterface.BUTTON_POSITIVE);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, request.requestedPermissions);
		// 0 is PERMISSION_GRANTED; the screen is then built and, after runTasks, shows the
		// empty-list text because no files were made.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { 0 });
		runTasks();
		assertTrue(screen(activity).contains("リソースデータはありません。"));
		// -1 is PERMISSION_DENIED, which must bring the exit message.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { -1 });
		assertEquals("ストレージへの書き込み権限が無い為、アプリを終了します。", shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void faqQuestionOpensItsOwnAnswerAndBackReturnsToTheList() {
		MainActivity activity = startMain();
		tab(activity, 1);
		clickRow(activity, 1);
		// Row 1 must open the answer of the same index.
		String answer = app.getResources().getStringArray(R.array.faq_content_list)[1];
		assertTrue(screen(activity).contains(answer));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		// After back, the whole question list shows again, checked here by question 2.
		assertTrue(screen(activity).contains(app.getResources().getStringArray(R.array.faq_list)[2]));
	}

	@Test
	public void supportShowsTheDeviceAndFillsTheAppSpinnerPerService() {
		MainActivity activity = startMain();
		tab(activity, 2);
		String screen = screen(activity);
		assertTrue(screen.contains("機種: " + Build.MODEL));
		assertTrue(screen.contains("リソースデータは本体ストレージに保存されています。"));
		int[] arrays = { R.array.googleplay_appli_array, R.array.paraori_appli_array, R.array.au_smartpass_array };
		for (int service = 1; service <= 3; service++) {
			// Fetched before the service is chosen, so the test expects the app to refill this
			// same Spinner rather than swap in a new one.
			Spinner app = spinners(activity).get(1);
			select(activity, 0, service);
			List<Object> shown = new ArrayList<>();
			for (int i = 0; i < app.getCount(); i++) shown.add(app.getItemAtPosition(i));
			List<Object> expected = new ArrayList<>();
			expected.add("選択してください");
			// this.app because the local Spinner named app hides the field.
			for (String name : this.app.getResources().getStringArray(arrays[service - 1])) expected.add(name);
			// The expected list is the placeholder, the service's names, then the trailing entry.
			expected.add("その他");
			assertEquals(expected, shown);
		}
	}

	@Test
	public void sendMailsTheRecipientOfTheAppsRuleWithTheQuestionAndStatus() {
		MainActivity activity = startMain();
		tab(activity, 2);
		activity.findViewById(10).performClick();
		// With nothing chosen, the button only warns.
		assertEquals("選択されていない項目があります。", shadowOf(dialog()).getMessage().toString());
		click(DialogInterface.BUTTON_NEGATIVE);
		// Each pair is an app-spinner position and the recipient name it must map to; the subject
		// shows the position with two digits, e.g. 7 gives "07".
		String[][] rules = { { "33", "support-pc" }, { "26", "support-sy" }, { "7", "support-sk" }, { "4", "support-ol" } };
		for (String[] rule : rules) {
			select(activity, 0, 1);
			select(activity, 1, Integer.parseInt(rule[0]));
			// Position 2 of the third spinner picks insert_array[2], which must open the mail
			// body.
			select(activity, 2, 2);
			activity.findViewById(10).performClick();
			Intent mail = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			assertArrayEquals(new String[] { rule[1] + "@support.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
			assertEquals(String.format("ギャルリニア ゲーム %02d", Integer.parseInt(rule[0])), mail.getStringExtra(Intent.EXTRA_SUBJECT));
			String body = mail.getStringExtra(Intent.EXTRA_TEXT);
			assertTrue(body.startsWith(app.getResources().getStringArray(R.array.insert_array)[2]));
			assertTrue(body.contains("機種: " + Build.MODEL));
		}
		// Robolectric now throws ActivityNotFoundException when no activity resolves an intent, so
		// the send finds no mail app.
		shadowOf(app).checkActivities(true);
		activity.findViewById(10).performClick();
		assertEquals("メールアプリが見つかりません。", shadowOf(dialog()).getMessage().toString());
	}

	private List<Spinner> spinners(MainActivity activity) {
		return findAll(activity.getWindow().getDecorView(), Spinner.class, new ArrayList<Spinner>());
	}

	private void select(MainActivity activity, int spinner, int position) {
		Spinner view = spinners(activity).get(spinner);
		view.setSelection(position);
		// The listener is called directly so the activity reacts, e.g. refills the dependent
		// spinner, before the next step rather than waiting on a layout pass.
		if (view.getOnItemSelectedListener() != null) view.getOnItemSelectedListener().onItemSelected(view, null, position, position);
	}

	@Test
	public void menuOpensHelpAndTheAppListWhoseRowOpensItsPageAndExits() {
		MainActivity activity = startMain();
		// Menu item 1 opens the help text.
		shadowOf(activity).clickMenuItem(1);
		assertTrue(screen(activity).contains("【リソース管理】"));
		shadowOf(activity).clickMenuItem(3);
		String[] names = app.getResources().getStringArray(R.array.appli_list);
		// Rows show only their names, so consecutive rows read as the names joined by the row
		// separator screen() writes.
		assertTrue(screen(activity).contains(String.join("\n  --\n  ", names)));
		// Row 2 must load url_list[2] in a WebView and title the activity with that row's name.
		clickRow(activity, 2);
		WebView web = find(activity.getWindow().getDecorView(), WebView.class);
		assertEquals(app.getResources().getStringArray(R.array.url_list)[2], shadowOf(web).getLastLoadedUrl());
		assertEquals(names[2] + " のページ", activity.getTitle().toString());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertTrue(screen(activity).contains(names[3]));
		// Item 2 ends the app.
		shadowOf(activity).clickMenuItem(2);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void bannerTapShowsTheEnvironmentVariables() {
		MainActivity activity = startMain();
		// View id 1 is the banner.
		activity.findViewById(1).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("環境変数一覧：{"));
	}
}
