/*
 * Shows a white splash screen with the app version, but first compares that version with a string
 * fetched from a server. onCreate shows a progress dialog and fetches the string in a background
 * task. A match starts the splash animation; no answer or a mismatch shows a dialog offering to
 * continue, quit or download a new APK. The animation thread fades the image in and out, then
 * opens MainActivity unless Back or onDestroy intervened. A downloaded APK is offered for install
 * only if its signatures match this app's.
 */
package net.galrinia.csspast;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SplashActivity extends Activity{
	/**
	 * Created on the main thread; the animation thread posts alpha updates through it because
	 * views may only be changed on the UI thread.
	 */
	private Handler handler = new Handler();
	private RelativeLayout splashLayout;
	private ImageView splashImage;
	private TextView versionLabel;
	/**
	 * The animation loop runs only while this field still refers to its own thread, so setting it
	 * to null stops the loop after the current frame.
	 */
	private Thread animThread;
	/**
	 * Holds whichever progress dialog is currently showing, either the version check's or the
	 * download's; each task's onPostExecute dismisses it.
	 */
	private AlertDialog progressDialog;
	/**
	 * Counts animation ticks of about 33 ms each; one full cycle is 180 ticks.
	 */
	private int frame = 0;
	/**
	 * Raised by each finger lift and by the loop itself at the end of a cycle; the loop stops once
	 * it reaches 1, so a single tap skips the rest of the splash.
	 */
	private int tapCount = 0;
	/**
	 * Image opacity from 0 to 255, written by the animation thread and read later by the runnables
	 * it posts.
	 */
	private int alpha = 0;
	/**
	 * Set by Back and by onDestroy; when true, the finishing animation thread does not open
	 * MainActivity.
	 */
	private boolean exitRequested = false;
	/**
	 * Written by the background task and read in its onPostExecute; null means the fetch failed or
	 * returned no data.
	 */
	private String latestVersion = "";
	//
	//	アプリ情報取得
	//
	@Override
	protected void onCreate( Bundle icicle ){
		super.onCreate( icicle );
		// Builds the layout in code: a full-size image view, with the version label pinned
		// bottom-right over it.
		splashLayout = new RelativeLayout( this );
		splashLayout.setBackgroundColor( Color.WHITE );
		setContentView( splashLayout );
		splashImage = new ImageView( this );
		splashImage.setLayoutParams( new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT,
			RelativeLayout.LayoutParams.MATCH_PARENT
		));
		splashLayout.addView( splashImage );
		{
			versionLabel = new TextView( this );
			versionLabel.setTextColor( Color.BLACK );
			String versionName = "";
			PackageManager pm = getPackageManager();
			try{
				// If the package lookup fails, the label shows an empty version.
				PackageInfo packageInfo = pm.getPackageInfo( this.getPackageName(), PackageManager.GET_ACTIVITIES );
				versionName = packageInfo.versionName;
				Log.i( "", "versionName:" + versionName );
			}
			catch( PackageManager.NameNotFoundException ex ){
				Log.w( "", "" + ex );
			}
			versionLabel.setText( "Application Version" + " - " + versionName );
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT
			);
			params.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
			params.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
			splashLayout.addView( versionLabel, params );
		}
		// The animation does not start here; it starts only after the version check succeeds or
		// after its dialog's continue button is pressed.
		checkLatestVersion();
	}	//	onCreate()
	@Override
	public void onDestroy(){
		super.onDestroy();
		//	破棄後はアニメーションを止め、メイン画面を開かない
		exitRequested = true;
		// Clearing animThread makes the loop's thread comparison fail, which is what actually
		// stops the animation.
		animThread = null;
		finish();
	}
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ){
		// Back marks the exit so the animation will not open MainActivity, then gets default
		// handling; Menu is reported as not handled.
		if( event.getKeyCode() == KeyEvent.KEYCODE_BACK ){
			exitRequested = true;
			return super.onKeyDown( keyCode, event );
		}
		else if( event.getKeyCode() == KeyEvent.KEYCODE_MENU ){
			return false;
		}
		else{
			return super.onKeyDown( keyCode, event );
		}
	}
	@Override
	public void onStop(){
		super.onStop();
		// Finishing here leads to onDestroy, which sets exitRequested. Leaving the screen
		// mid-splash therefore stops the animation without opening MainActivity later.
		finish();
	}
	@Override
	public boolean onTouchEvent( final MotionEvent event ){
		if( event.getAction() == MotionEvent.ACTION_UP ){
			tapCount++;
		}
		return super.onTouchEvent( event );
	}
	//
	//	アニメーションスレッド
	//
	private void startSplashAnimation(){
		splashImage.setImageResource( R.drawable.splash01 );
		// Before Jelly Bean the older ImageView.setAlpha is used; from Jelly Bean on,
		// applyImageAlpha calls setImageAlpha. Both take 0 to 255, and the image starts fully
		// transparent.
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ){
			splashImage.setAlpha( 0 );
		}
		else{
			applyImageAlpha( splashImage, 0 );
		}
		animThread = new Thread(
			new Runnable(){
				public void run(){
					Thread thisThread = Thread.currentThread();
					// Each pass sleeps about 33 ms, so a frame is roughly 1/30 s and a 180-frame
					// cycle about 6 s.
					while( thisThread == animThread ){
						try{
							Thread.sleep( 33 );
						}
						catch( InterruptedException e ){
						}
						frame++;
						//
						//	for fade-in
						//
						if( frame <= 60 ){
							alpha += 6;
							if( alpha > 255 ){
								alpha = 255;
							}
						}
						//
						//	at continuous display
						//
						else if( ( 60 < frame ) && ( frame <= 120 ) ){
							alpha = 255;
						}
						//
						//	for fade-out
						//
						else if( ( 120 < frame ) && ( frame < 180 ) ){
							alpha -= 6;
							if( alpha < 0 ){
								alpha = 0;
							}
						}
						else if( frame >= 180 ){
							// At frame 180 the loop counts a tap of its own, so it ends after one
							// full cycle even without a real tap.
							tapCount++;
							frame = 0;
						}
						// The posted runnable reads the alpha field when it runs on the UI thread,
						// not when it is posted.
						handler.post(
							new Runnable(){
								public void run(){
									if( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ){
										splashImage.setAlpha( alpha );
									}
									else{
										applyImageAlpha( splashImage, alpha );
									}
								}
							}
						);
						// Checked after posting, so the last frame's alpha is still queued before
						// the loop stops.
						if( tapCount >= 1 ){
							break;
						}
					}
					// startActivity is called from the animation thread, and is skipped once Back
					// or onDestroy has set exitRequested.
					if( exitRequested == false ){
						Intent intent = new Intent( SplashActivity.this, MainActivity.class );
						startActivity( intent );
					}
				}
			}
		);
		animThread.start();
	}	//	startSplashAnimation()
	//==========================================================================================
	//	最新バージョンチェック
	//------------------------------------------------------------------------------------------
	private void checkLatestVersion(){
		// Reuses the deleting_dialog layout as a progress view, with message T045.
		View deletingView = LayoutInflater.from( this ).inflate( R.layout.deleting_dialog, null );
		TextView messageLabel = (TextView)deletingView.findViewById( R.id.message );
		messageLabel.setText( getString( R.string.T045 ) );
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){
			@Override
			public void onCancelled(){
			}
			@Override
			protected Void doInBackground( Void... params ){
				// Runs off the main thread because fetchLatestVersion blocks on network I/O.
				latestVersion = fetchLatestVersion();
				Log.i( "", "leastVer:" + latestVersion );
				return( null );
			}
			@Override
			protected void onPostExecute( Void result ){
				// If the activity is already finishing, for example after onStop, the result is
				// dropped and no dialog is touched.
				if( isFinishing() ){
					return;
				}
				progressDialog.dismiss();
				String versionName = "";
				PackageManager pm = getPackageManager();
				try{
					PackageInfo packageInfo = pm.getPackageInfo( getPackageName(), PackageManager.GET_ACTIVITIES );
					versionName = packageInfo.versionName;
					Log.i( "", "versionName:" + versionName );
				}
				catch( PackageManager.NameNotFoundException ex ){
					Log.w( "", "" + ex );
				}
				// null leads to the T046 dialog (continue or quit). An exact String.equals match
				// with this package's versionName starts the animation. Anything else, even a
				// single extra character, leads to the T047 dialog (continue or download).
				if( latestVersion == null ){
					showMessageDialog( R.string.T046 );
				}
				else if( latestVersion.equals( versionName ) ){
					Log.d( "", "equal" );
					startSplashAnimation();
				}
				else{
					Log.d( "", "not equal" );
					showMessageDialog( R.string.T047 );
				}
			}
		};
		// The dialog is created and shown before execute, so progressDialog is already set when
		// onPostExecute runs.
		progressDialog = (
			new AlertDialog.Builder( this ).
			setView( deletingView ).
			setOnKeyListener(
				new DialogInterface.OnKeyListener(){
					// Back and Menu are consumed so they cannot close the progress dialog while
					// the task runs.
					public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event ){
						return( ( keyCode == KeyEvent.KEYCODE_BACK ) || ( keyCode == KeyEvent.KEYCODE_MENU ) );
					}
				}
			).create()
		);
		progressDialog.show();
		task.execute();
	}
	//==========================================================================================
	//	apkダウンロード&インストール
	//------------------------------------------------------------------------------------------
	private void downloadApk(){
		// Uses the same progress-dialog pattern as checkLatestVersion, with message T048.
		View deletingView = LayoutInflater.from( this ).inflate( R.layout.deleting_dialog, null );
		TextView messageLabel = (TextView)deletingView.findViewById( R.id.message );
		messageLabel.setText( getString( R.string.T048 ) );
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){
			@Override
			public void onCancelled(){
				// On cancellation there is no result to install, so the dialog closes and the
				// activity finishes.
				progressDialog.dismiss();
				finish();
			}
			@Override
			protected Void doInBackground( Void... params ){
				try{
					URL url = new URL( "http://updates.example/supportapp/tools/csspast.apk" );
					HttpURLConnection con = (HttpURLConnection)url.openConnection();
					con.setRequestMethod( "GET" );
					con.connect();
					//	他のアプリが検証後に差し替えられないよう、アプリ専用の領域に保存する
					String path = getCacheDir() + "/download/";
					File dirPath = new File( path );
					// Creates the download folder if it is absent; an existing folder is left as
					// it is.
					dirPath.mkdirs();
					// The file name is the same each time, and FileOutputStream truncates it, so a
					// new download replaces the previous one.
					File file = new File( dirPath, "csspast.apk" );
					FileOutputStream fos = new FileOutputStream( file );
					InputStream inputStream = con.getInputStream();
					//
					byte[] buffer = new byte[1024];
					int size = 0;
					// Copies in 1 KB chunks until read returns -1; a cancelled task stops copying
					// early.
					while( ( size = inputStream.read( buffer ) ) != -1 ){
						if( isCancelled() ){
							break;
						}
						fos.write( buffer, 0, size );
					}
					fos.close();
					inputStream.close();
				}
				catch( IOException e ){
				}
				return( null );
			}
			@Override
			protected void onPostExecute( Void result ){
				// Runs on the main thread after the copy, whether it succeeded or not; the
				// signature check below decides what happens next.
				progressDialog.dismiss();
				Intent intent = new Intent( Intent.ACTION_VIEW );
				File file = new File( getCacheDir() + "/download/csspast.apk" );
				// A file that is missing, cannot be parsed as a package, or carries different
				// signatures is deleted, and the activity finishes without installing.
				if( !hasSameSignature( file ) ){
					file.delete();
					finish();
					return;
				}
				// The file is shared through a FileProvider content URI with authority
				// <package>.fileprovider, which has to match a provider the app declares. The
				// read-permission flag lets the installer open it.
				Uri uri = FileProvider.getUriForFile( SplashActivity.this, SplashActivity.this.getApplicationContext().getPackageName() + ".fileprovider", file );
				intent.setDataAndType( uri, "application/vnd.android.package-archive" );
				intent.putExtra( Intent.EXTRA_STREAM, uri );
				intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
				startActivity( intent );
			}
		};
		progressDialog = (
			new AlertDialog.Builder( this ).
			setView( deletingView ).
			setOnKeyListener(
				new DialogInterface.OnKeyListener(){
					public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event ){
						return( ( keyCode == KeyEvent.KEYCODE_BACK ) || ( keyCode == KeyEvent.KEYCODE_MENU ) );
					}
				}
			).create()
		);
		progressDialog.show();
		task.execute();
	}
	//==========================================================================================
	//	配信用サーバから最新バージョン取得
	//------------------------------------------------------------------------------------------
	private String fetchLatestVersion(){
		// An error before any data, or an empty body, leaves ret null; an error midway returns
		// whatever was read so far.
		String ret = null;
		InputStream inputStream = null;
		HttpURLConnection con = null;
		try{
			URL url = new URL( "http://updates.example/supportapp/tools/csspast.dat" );
			con = (HttpURLConnection)url.openConnection();
			con.setRequestMethod( "GET" );
			con.connect();
			inputStream = con.getInputStream();
			//
			byte[] buffer = new byte[10];
			int size = 0;
			while( ( size = inputStream.read( buffer ) ) > 0 ){
				byte[] buf = new byte[size];
				for( int i = 0; i < size; i++ ){
					buf[i] = buffer[i];
				}
				String str = new String( buf, "UTF-8" );
				ret = ( ret == null ) ? str : ret + str;
			}
		}
		catch( Exception e ){
			Log.w( "", ":" + e );
		}
		finally{
			// Errors during cleanup are swallowed, so they cannot replace the result being
			// returned.
			try{
				if( con != null ){
					con.disconnect();
				}
				if( inputStream != null ){
					inputStream.close();
				}
			}
			catch( Exception e ){
			}
		}
		Log.i( "getVersion", "ver:" + ret );
		return( ret );
	}
	//	apkの署名がこのアプリと同じか確認
	@SuppressWarnings( "deprecation" )
	private boolean hasSameSignature( File file ){
		// Reads the signatures of the APK file and of this installed app, then compares them as
		// sets. Order does not matter, but every signature must appear on both sides. The
		// deprecated GET_SIGNATURES flag is why the warning is suppressed.
		PackageManager pm = getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo( file.getPath(), PackageManager.GET_SIGNATURES );
		// An archive the package manager cannot parse, or one without signatures, is rejected.
		if( archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0 ){
			return( false );
		}
		try{
			PackageInfo selfInfo = pm.getPackageInfo( getPackageName(), PackageManager.GET_SIGNATURES );
			if( selfInfo.signatures == null || selfInfo.signatures.length == 0 ){
				return( false );
			}
			Set<Signature> own = new HashSet<Signature>( Arrays.asList( selfInfo.signatures ) );
			Set<Signature> archive = new HashSet<Signature>( Arrays.asList( archiveInfo.signatures ) );
			// Set equality means own {A} against archive {A, B} is false, while {A, B} against {B,
			// A} is true.
			return( own.equals( archive ) );
		}
		catch( PackageManager.NameNotFoundException ex ){
			Log.w( "", "" + ex );
			return( false );
		}
	}
	/**
	 * Kept in its own method marked for Jelly Bean, so setImageAlpha, which needs that API level,
	 * is reached only through the version checks in startSplashAnimation.
	 */
	@TargetApi( Build.VERSION_CODES.JELLY_BEAN )
	private void applyImageAlpha( final ImageView imageView, final int alpha ){
		imageView.setImageAlpha( alpha );
	}
	//	ダイアログ生成
	private void showMessageDialog( int string_id ){
		// Both variants share the T014 button, which starts the splash animation. The dialog is
		// not cancelable and consumes Back and Menu, so one of its buttons must be pressed.
		AlertDialog.Builder adb = (
			new AlertDialog.Builder( this ).
			setMessage( string_id ).
			setPositiveButton(
				R.string.T014,
				new DialogInterface.OnClickListener(){
					public void onClick( DialogInterface dialog, int which ){
						startSplashAnimation();
					}
				}
			).
			setOnKeyListener(
				new DialogInterface.OnKeyListener(){
					public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event ){
						return( ( keyCode == KeyEvent.KEYCODE_BACK ) || ( keyCode == KeyEvent.KEYCODE_MENU ) );
					}
				}
			).
			setCancelable( false )
		);
		DialogInterface.OnClickListener dcl;
		// T046 (no version fetched) gets a T017 button that finishes the activity; any other
		// message, T047 here, gets a T018 button that starts downloadApk.
		if( string_id == R.string.T046 ){
			dcl = new DialogInterface.OnClickListener(){
				public void onClick( DialogInterface dialog, int which ){
					finish();
				}
			};
			adb.setNegativeButton(
				R.string.T017, dcl
			);
		}
		else{
			dcl = new DialogInterface.OnClickListener(){
				public void onClick( DialogInterface dialog, int which ){
					downloadApk();
				}
			};
			adb.setNegativeButton(
				R.string.T018, dcl
			);
		}
		AlertDialog ad = adb.create();
		ad.show();
	}	//	showMessageDialog()
}
