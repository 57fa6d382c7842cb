/*
 * Checks the crash path: the default uncaught-exception handler that MainActivity installs must
 * start ExceptionDialogActivity with an ERROR number, and that activity shows a message per
 * number, ending for 1 and 2 but only closing the dialog for 3.
 */
package net.galrinia.csspast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.security.Permission;

public class CrashTest extends AppTestCase {
	@Test
	public void uncaughtExceptionsOpenTheErrorActivityWithTheirNumber() {
		MainActivity activity = startMain();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		SecurityManager previous = System.getSecurityManager();
		// CrashHandler calls System.exit: refuse it so that the test JVM lives on
		System.setSecurityManager(new SecurityManager() {
			// Every other permission check passes, which also lets the finally block restore the
			// previous manager.
			@Override public void checkPermission(Permission perm) {}
			@Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
		});
		try {
			handler.uncaughtException(Thread.currentThread(), new IllegalStateException());
			handler.uncaughtException(Thread.currentThread(), new OutOfMemoryError());
		} finally {
			System.setSecurityManager(previous);
		}
		// Started intents come back newest first, so the OutOfMemoryError's intent (ERROR 2) is
		// expected before the IllegalStateException's (ERROR 1).
		for (int error = 2; error >= 1; error--) {
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(ExceptionDialogActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(error, intent.getIntExtra("ERROR", 0));
		}
	}

	@Test
	public void errorDialogClosesTheActivityBelowNumberThreeAndOnlyDismissesFromThree() {
		String[] messages = { "予期しないエラーが発生しました。アプリを終了します。", "メモリが不足しています。アプリを終了します。", "SDカード(外部ストレージ)がマウントされていません。" };
		for (int error = 1; error <= 3; error++) {
			Intent intent = new Intent(app, ExceptionDialogActivity.class).putExtra("ERROR", error);
			ExceptionDialogActivity activity = Robolectric.buildActivity(ExceptionDialogActivity.class, intent).setup().get();
			assertEquals(messages[error - 1], shadowOf(dialog()).getMessage().toString());
			assertEquals(error < 3 ? "終了" : "閉じる", dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
			click(DialogInterface.BUTTON_NEGATIVE);
			// For 3 the button only dismisses the dialog and the activity stays.
			assertEquals(error < 3, activity.isFinishing());
		}
	}
}
