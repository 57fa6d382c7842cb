/*
 * Once installed as a thread's uncaught-exception handler, this logs the throwable, opens
 * ExceptionDialogActivity with an ERROR code chosen by the throwable's type, and then ends the
 * process.
 */
package net.galrinia.csspast;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class CrashHandler implements Thread.UncaughtExceptionHandler{
	/** context */
	private Activity activity = null;
	/**
	 * コンストラクタ
	 */
	public CrashHandler( Activity activity ){
		this.activity = activity;
	}
	/**
	 * 捕捉されなかった例外・エラーが発生した時に実行
	 * @param thread 発生したスレッド
	 * @param throwable 発生した例外・エラー
	 */
	@Override
	public void uncaughtException( Thread thread, Throwable throwable ){
		Log.e( "uncaughtException", "" + throwable.toString() );
		try{
			//
			//	例外発生時処理
			//
			Intent intent = new Intent( activity, ExceptionDialogActivity.class );
			// OutOfMemoryError maps to code 2 and every other throwable to code 1.
			// ExceptionDialogActivity turns these codes into its messages.
			if( throwable instanceof OutOfMemoryError ){
				//		メモリオーバーエラーの場合
				intent.putExtra( "ERROR", 2 );
			}
			else{
				//		その他の場合
				intent.putExtra( "ERROR", 1 );
			}
			activity.startActivity( intent );
			//
			//	アプリ終了
			//
			android.os.Process.killProcess( android.os.Process.myPid() );
			System.exit( 10 );
		}
		catch( Exception ex ){
			Log.e( "MyUncaughtExceptionHandler", "Exception:" + ex );
		}
	}
}
