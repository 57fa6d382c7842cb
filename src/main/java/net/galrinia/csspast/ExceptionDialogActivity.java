/*
 * Reads the integer ERROR extra from the starting intent and shows an alert whose message and
 * button depend on that code. CrashHandler starts it with code 1 or 2.
 */
package net.galrinia.csspast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

public class ExceptionDialogActivity extends Activity{
	/**
	 * 例外発生時ダイアログを表示する
	 * @param err_no エラー番号
	 */
	private void showError( int err_no ){
		AlertDialog.Builder adb = new AlertDialog.Builder( this );
		int str_id = R.string.E008;		//	その他 / 不明エラー
		// Codes 1 to 7 pick the matching E00n message. Any other value, including the 0 that
		// getInt returns when the key is absent, falls to E008.
		switch( err_no ){
		case 1:
			str_id = R.string.E001;
			break;
		case 2: // メモリオーバー
			str_id = R.string.E002;
			break;
		case 3:
			str_id = R.string.E003;
			break;
		case 4:
			str_id = R.string.E004;
			break;
		case 5:
			str_id = R.string.E005;
			break;
		case 6:
			str_id = R.string.E006;
			break;
		case 7:
			str_id = R.string.E007;
			break;
		default: // その他 / 不明エラー
			str_id = R.string.E008;
			break;
		}
		adb.setMessage( str_id );
		// Below 3 the negative button shows T017 and finishes the activity. From 3 up it shows
		// T016 and only closes the dialog, so the activity stays open.
		int negative = ( err_no >= 3 ? R.string.T016 : R.string.T017 );
		DialogInterface.OnClickListener negative_click_listener = null;
		if( err_no >= 3 ){
			negative_click_listener = new DialogInterface.OnClickListener(){
				public void onClick( DialogInterface dialog, int which ){
				}
			};
		}
		else{
			// ボタン押下でアクティビティを終了
			negative_click_listener = new DialogInterface.OnClickListener(){
				public void onClick( DialogInterface dialog, int which ){
					finish();
				}
			};
		}
		adb.setNegativeButton(
			negative, negative_click_listener
		);
		adb.setOnKeyListener(
			new DialogInterface.OnKeyListener(){
				// Returning true consumes Back and Menu, so neither key can dismiss the dialog.
				public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event ){
					return( ( keyCode == KeyEvent.KEYCODE_BACK ) || ( keyCode == KeyEvent.KEYCODE_MENU ) );
				}
			}
		);
		AlertDialog ad = adb.create();
		ad.show();
	}
	@Override
	protected void onCreate( Bundle savedInstanceState ){
		super.onCreate( savedInstanceState );
		Bundle bun = this.getIntent().getExtras();
		int err_no = bun.getInt( "ERROR" );
		showError( err_no );
	}
}
