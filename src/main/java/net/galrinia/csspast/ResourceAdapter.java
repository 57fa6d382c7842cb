/*
 * Lists resource packages, one row each with a delete button, and deletes a package's files from
 * external storage on request. Tapping delete copies the row into adapter fields. It then shows a
 * confirmation dialog, checks which installed apps share the same resource package, and either
 * warns or calls startDeleteTask. That task deletes the GalriNia folder and the OBB or data folder
 * on a background thread, then recomputes every row's size and status and posts the list changes
 * to the handler. Cancelling sets interrupted, which stops the recursive deletion, and then
 * clearDeletedItems reloads all sizes.
 */
package net.galrinia.csspast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * Adapter for the resource list. Each row shows one ResourceItem and a delete button, and the
 * deletion and size-reload work runs in AsyncTasks. Fields such as selectedItem, appName,
 * currentItem and currentPosition are shared between the dialogs and the background threads, so
 * each flow depends on them being set before it starts. Runnables posted to handler take their
 * own row.
 */
public class ResourceAdapter extends ArrayAdapter<ResourceItem> {
	/**
	 * Inflates the row layout in getView; the constructor takes it from the context's layout
	 * inflater service.
	 */
	private LayoutInflater inflater;
	private Context context;
	private Resources resources;
    /**
     * Set only by the delete button's click listener; the confirmation dialog and deletePackage
     * read it, so it must be set before either runs.
     */
    private ResourceItem selectedItem;
    /**
     * Copied from the tapped row before the confirmation dialog opens; appName fills the dialog
     * messages and resourceDir is the folder name handed to deletePackage.
     */
    private String appName,folderName,resourceDir;
	/**
	 * progressDialog is shown by startDeleteTask and dismissed in its onPostExecute;
	 * deletingDialog is shown by clearDeletedItems and dismissed when its reload loop ends.
	 */
	private AlertDialog progressDialog,deletingDialog;
	/**
	 * Set to true when the delete task completes normally.
	 */
	boolean finished;
    /**
     * The row index and item the background loops are working on; written from the worker thread.
     */
    private int currentPosition;
	private ResourceItem currentItem;
	private TextView nameView;
	private TextView statusView;
	private ImageButton deleteButton;
	/**
	 * Checked by deleteDirectory and deleteFile before each step, so once true no further file is
	 * deleted; set by cancellation or by an exception in the delete task, and reset on every
	 * delete button press.
	 */
	private boolean interrupted = false;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the adapter, so
     * Runnables posted from the AsyncTask workers run there.
     */
    private Handler handler = new Handler();
	/**
	 * Result of the last deletePackage call, read by onPostExecute to pick the success or the
	 * error dialog.
	 */
	boolean deleteSuccess = false;
	
	public ResourceAdapter(Context context, List<ResourceItem> objects) {
		// Passes 0 as the layout resource because getView inflates its own layout; the list given
		// here is the one insert and remove later change.
		super(context, 0, objects);
		this.inflater = (LayoutInflater)context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		resources = context.getResources();
	}

	/*指定パッケージフォルダのサイズチェック*/
	private long getGalriNiaSize(ResourceItem item){
		long res;
		// Resources for an item are kept under <external storage>/GalriNia/<resourcePackage>.
		String target = Environment.getExternalStorageDirectory().getPath() + "/GalriNia/" + item.getResourcePackage();
		File file = new File(target);
		// A missing folder counts as 0, because getDirectorySize falls through to getFileSize,
		// which returns 0 for a path that is not a file.
		res = getDirectorySize(file);
		Log.i("checkResource",target+" size:"+res);
		return res;
	}
	/*指定パッケージの総サイズチェック*/
	private long getTotalSize(ResourceItem item){
		/* SDカード未挿入時は動作停止 */
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			// 呼び出し元はバックグラウンドスレッドなので、ダイアログはhandlerで表示する
			handler.post(new Runnable() {
				@Override
				public void run() {
					showErrorDialog(3);
				}
			});
			return -100;
		} else {
			/* SDカードチェック */
			long ret1, ret2 = 0;
			/* 指定のパッケージ名を持つObbファイルチェック */
			try {
				/* /GalriNia/ 配下 */
				ret1 = getGalriNiaSize(item);
				/* /Android/obb/ or /Android/data/[パッケージ名]/ */
				ret2 = getObbSize(item);
			} catch (Exception e) {
				return -100;
			}
			// The total is the GalriNia folder plus the OBB (or data) folder. A folder that does
			// not exist adds 0, so an item with nothing installed totals 0 rather than a negative
			// value.
			return ret1+ret2;
		}
	}
	/*指定パッケージのOBBサイズチェック*/
	private long getObbSize(ResourceItem item){
		long res;
		File sdCard = Environment.getExternalStorageDirectory();
		String target = sdCard.getPath()+"/Android/obb/"+ item.getPackageName();
		if(item.getPackageName().equals("net.galrinia.ol11400asl00001")){
			target = sdCard.getPath()+"/Android/data/"+ item.getPackageName() + "/files";
		}
		File file = new File(target);
		res = getDirectorySize(file);
		Log.i("checkResource",target+" size:"+res);
		return res;
	}

	/*ディレクトリ削除*/
	private boolean deleteDirectory(File dir) {
		if(interrupted){
			Log.d("deleteDir1","interruptFlag:"+interrupted);
			return false;
		}
		try{
			if(dir.isDirectory()){
				File[] children = dir.listFiles();
				// listFiles returns null on an I/O error, so the directory is deleted directly
				// instead of being walked.
				if(children==null){
					return dir.delete();
				}
				for(File f: children){
					/* むやみにループを回さないように */
					if(interrupted){
						Log.d("deleteDir2","interruptFlag:"+interrupted);
						return false;
					}
					/*ディレクトリなら再起処理*/
					if(f.isDirectory()){
						deleteDirectory(f);
					/*ファイルなら即削除*/
					} else{
						deleteFile(f);
					}
				}
			} else{
				/*ディレクトリが無かったらファイル削除*/
				return deleteFile(dir);
			}
			// Reached after the loop, when every child has been visited and the directory should
			// be empty.
			return dir.delete();
		} catch(Exception e){ return false;	}
	}
	/*個別ファイル削除*/
	private boolean deleteFile(File file){
		if(interrupted){
			Log.d("deleteFile","interruptFlag:"+interrupted);
			return false;
		}
		try{
			return file.delete();
		} catch(Exception e){ return false;	}
	}
	/*パッケージフォルダ削除*/
	private boolean deletePackage(String resourcePackage, String dataFolder){
		boolean r1,r2=false;
		String target = Environment.getExternalStorageDirectory().getPath() +"/GalriNia/" + resourcePackage;
		File file = new File(target);
		r1 = deleteDirectory(file);
		Log.i("checkDelete",target+" delete "+r1);
		File sdCard = Environment.getExternalStorageDirectory();
		target = sdCard.getPath()+"/Android/obb/"+ selectedItem.getPackageName();
		if(selectedItem.getPackageName().equals("net.galrinia.ol11400asl00001")){
			target = sdCard.getPath()+"/Android/data/"+selectedItem.getPackageName() + "/files";
		}
		file = new File(target);
		r2 = deleteDirectory(file);
		Log.i("checkDelete",target+" delete "+r2);
		boolean r3 = r1|r2;
		Log.d("res|obb",r3+"");
		Log.d("deletePackage","interruptFlag:"+interrupted);
		return r3;
	}
    /**
     * 指定したディレクトリ以下すべてのファイル・ディレクトリのサイズを取得する。
     * 
     * @param path {@code ディレクトリパス}
     * @return 指定したディレクトリ以下すべてのファイル・ディレクトリのサイズの合計。
     */
    private static long getDirectorySize(File path) {
        long size = 0;

        if (!path.isDirectory()) {
            return getFileSize(path);
        }

        File[] files = path.listFiles();
        // listFiles returns null when the directory cannot be read, so the size falls back to 0.
        if (files == null) {
            return 0;
        }
        for (File child : files) {
            if (child.isDirectory()) {
                size += getDirectorySize(child);
            } else {
                size += getFileSize(child);
            }
        }

        return size;
    }

    /**
     * ファイルサイズを取得する。
     * 
     * @param file {@code ファイル}
     * @return ファイルサイズ (ファイルじゃない場合は０)
     */
    private static long getFileSize(File file) {
        if (!file.isFile()) {
            return 0;
        }
        long size = 0;

        FileInputStream fis = null;

        try {
            fis = new FileInputStream(file);
            // File.length() is the whole size, also past 2 GB. A file that cannot be opened
            // leaves the size at 0.
            size = file.length();
        } catch (IOException e) {
            // noop
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    // noop
                }
            }
        }

        return size;
    }
	//エラーをポップアップで表示する
	private void showErrorDialog(int errorNo){
		int messageId;
		AlertDialog.Builder dia = new AlertDialog.Builder(context);
		switch (errorNo) {
		case 1:
			messageId = R.string.E001;
			break;
		case 2:
			messageId = R.string.E002;
			break;
		case 3:
			messageId = R.string.E003;
			break;
		case 4:
			messageId = R.string.E004;
			break;
		case 5:
			messageId = R.string.E005;
			break;
		case 6:
			messageId = R.string.E006;
			break;
		case 7:
			messageId = R.string.E007;
			break;
		default:
			messageId = R.string.E008;
		}
		dia.setMessage(messageId);

		// エラーNo.によってボタンのラベルを切り替え
		if(errorNo >= 3) {
			dia.setNegativeButton(R.string.T016, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		} else {
			dia.setNegativeButton(R.string.T017, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}
		
		dia.setOnKeyListener(new DialogInterface.OnKeyListener() {
			// 戻るキーを無効にする
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes the key, so Back and Menu cannot close the dialog; with
				// setCancelable(false), the button is the only way out.
				if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU ){
					return true;
				}
				return false;
			}
		});
		dia.setCancelable(false);
		// 表示
		dia.create().show();
	}
    // リソースのサイズをリロードしてステータスを表示する
    private void clearDeletedItems() {

        //Viewを設定
        LayoutInflater inflater = LayoutInflater.from(context);
        View alertView = inflater.inflate(R.layout.deleting_dialog, null);
        TextView text = (TextView) alertView.findViewById(R.id.message);
        text.setText(R.string.T032);

        //Viewを設定したAlertDialogを作成
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.T005)
                .setView(alertView)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU ){
                            return true;
                        }
                        return false;
                    }
                })
                .setCancelable(false);
        deletingDialog = alertDialog.create();
        deletingDialog.show();
        //既にリソースがあるものはサイズをもう一度取得しステータスを変える
        AsyncTask<Void, Void, Void> deletedTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {

                // getCount is read on every pass because the list may change through earlier
                // posted Runnables.
                for (int i = 0; i < getCount(); i++) {
                    currentItem = getItem(i);
                    currentItem.setSize(getTotalSize(currentItem)); //各リソースのサイズを取得しセット
                    currentItem.setInstalled(MainActivity.hasResourceFilesFor(currentItem));
                    if (currentItem.getSize() < 0) {
                        //取得失敗
                        currentItem.setStatusText(resources
                                .getString(R.string.T022));
                    } else {
                        if (currentItem.isInstalled()) {
                            //ファイルが存在する場合は各リソースのサイズをステータスに表示
                            String str = resources.getString(
                                    R.string.T023,
                                    currentItem.getSize() / 1024 / 1024);
                            currentItem.setStatusText(str);
                        } else {
                            //ファイルが存在しない場合は未取得と表示
                            currentItem.setStatusText(resources
                                    .getString(R.string.T024));
                        }
                    }
                    // The adapter is changed only inside this posted Runnable. It uses the row and
                    // position of this pass, because the loop has moved on when it runs.
                    final int position = i;
                    final ResourceItem item = currentItem;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // item is the object already stored at this position, so inserting it
                            // and then removing the first occurrence leaves the list contents as
                            // they were; ArrayAdapter notifies its observers on each change, so
                            // the row is redrawn with its new status.
                            insert(item, position);
                            remove(getItem(position));
                        }
                    });
                }
                deletingDialog.dismiss();
                return null;
            }

        @Override
		protected void onPostExecute(Void result) {
		}

		@Override
		public void onCancelled() {
		}

	};
	// The dialog is already showing when the task starts, and nothing else closes it until the
	// worker dismisses it.
	deletedTask.execute();
}
	    //リソースの消去を行うかの確認ダイアログ
	    private void showDeleteConfirmDialog(long size) {

	        //メッセージ設定
	        String message = resources.getString(R.string.T027, appName, size);
	        String appendix = resources.getString(R.string.T026);
	        String hint = resources.getString(R.string.T028);
	        message = message + "\n" + appendix + "\n" + hint;

	        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
	        //タイトル設定
	        dialog.setTitle(R.string.T005);
	        dialog.setMessage(message);
	        //何もせず閉じるボタンのリスナ
	        dialog.setPositiveButton(R.string.T011, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            }
	        });
	        //削除実行ボタンのリスナ
	        dialog.setNegativeButton(R.string.T012, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	// 同リソースを使う他のアプリの存在チェック
	                PackageManager pm = context.getPackageManager();
	                // These three arrays are indexed in step. Entry i describes one app package,
	                // its resource package and a flag, so resource_package_list and resource_list
	                // must be at least as long as package_list.
	                String[] packageNames = resources.getStringArray(R.array.package_list);
	                String[] resourceNames = resources.getStringArray(R.array.resource_package_list);
	                int[] installFlags = resources.getIntArray(R.array.resource_list);
	                String[] labels = new String[packageNames.length];
	                String[] sharedPackageNames = new String[packageNames.length];
	                String names = "";
	                int installedCount = 0;
	                //インストール済みのアプリを取得
	                for (int i = 0; i < packageNames.length; i++) {
	                    //リソースファイルが有効な場合のみインストールチェック
	                    if (installFlags[i] != 0) {
	                        try {
	                            // getApplicationInfo throws NameNotFoundException when the package
	                            // is not installed. Installed apps are packed at the front of
	                            // labels and sharedPackageNames, so only the first installedCount
	                            // slots are filled.
	                            labels[installedCount] = pm.getApplicationInfo(packageNames[i], 0)
	                                    .loadLabel(pm).toString();
	                            sharedPackageNames[installedCount] = resourceNames[i];
	                            installedCount++;
	                            Log.i("DeleteDialog", packageNames[i] + " is found.");
	                        } catch (PackageManager.NameNotFoundException e) {
	                            Log.i("DeleteDialog", packageNames[i] + " is not found");
	                        }
	                    }
	                }
	                
	                //選択したリソースパッケージを使っているアプリを取得
	                int packageCount = 0;
	                // Counts installed apps whose resource package equals the selected one and
	                // builds a list such as "・A\n・B\n" for the warning message.
	                for (int i = 0; i < installedCount; i++) {
	                    if (selectedItem.getResourcePackage().equals(sharedPackageNames[i])) {
	                        names += "・" + labels[i] + "\n";
	                        //インストール済みのアプリが2つ以上の場合、もう片方も消えるのを警告
	                        packageCount++;
	                    }
	                }

	                // パッケージフォルダ削除
	    			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
	    				showErrorDialog(3);
	    			} else if (packageCount > 1) {
	                    //複数のアプリが使っているリソースの場合、警告を出し、実行するかの確認
	                    showSharedPackageDialog(names);
	                } else {
	                	// 全リソースを削除
	        			startDeleteTask();
	                }
	                
	            }
	        });
	        //戻るキー無効
	        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	            @Override
	            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
	                    return true;
	                }
	                return false;
	            }
	        });
	        dialog.setCancelable(false);
	        dialog.create().show();
	    }
	    //リソース削除完了ダイアログ
	    private void showDeleteResultDialog(boolean result) {
	        if (result) {
	            //タイトル設定
	            String title = resources.getString(R.string.T008);
	            //メッセージ設定
	            String message = resources.getString(R.string.T033, appName);

	            //ボタンのラベル設定
	            String label = resources.getString(R.string.T014);

	            //AlertDialogを作成
	            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
	            dialog.setTitle(title);
	            dialog.setMessage(message);
	            //ボタンのリスナ
	            dialog.setPositiveButton(label, new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                }
	            });
	            //戻るキー無効
	            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	                @Override
	                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	                    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
	                        return true;
	                    }
	                    return false;
	                }
	            });
	            dialog.setCancelable(false);
	            dialog.create().show();

	        } else {
	            showErrorDialog(5);
	        }
	    }
	    // 削除処理実行
	    private void startDeleteTask() {
	        //メッセージ設定
	        String message = resources.getString(R.string.T030, appName);
	        String appendix = resources.getString(R.string.T026);
	        String hint = resources.getString(R.string.T031);
	        message = message + "\n" + appendix + "\n" + hint;
	        //Viewを設定
	        LayoutInflater inflater = LayoutInflater.from(context);
	        View alertView = inflater.inflate(R.layout.deleting_dialog, null);
	        TextView text = (TextView) alertView.findViewById(R.id.message);
	        text.setText(message);

	        //リソース削除タスク作成
	        final AsyncTask<Void, Void, Void> deleteTask = new AsyncTask<Void, Void, Void>() {
	            @Override
	            protected Void doInBackground(Void... arg0) {
	            	try {
	            		// Thread.sleep throws InterruptedException if the worker is interrupted,
	            		// as cancel(true) does; the exception lands in the catch below and sets
	            		// interrupted.
	            		Thread.sleep(1);
                    // Deletion runs before the reload loop so the sizes measured afterwards
                    // reflect it.
                    deleteSuccess = deletePackage(resourceDir, folderName);
	                for (int i = 0; i < getCount(); i++) {
	                	Log.d("appliAdapter.this.getCount()",String.valueOf(getCount()));
	                    // Once cancelled, the loop stops, and AsyncTask calls onCancelled instead
	                    // of onPostExecute.
	                    if (isCancelled()) {
	                    	Log.d("isCancelled","reload size");
	                        return null;
	                    }
	                    //アイテムを処理順位分取得
	                    currentPosition = i;
	                    currentItem = getItem(i);
	                    currentItem.setSize(getTotalSize(currentItem)); //各リソースのサイズを取得しセット
	                    currentItem.setInstalled(MainActivity.hasResourceFilesFor(currentItem));
	                    if (currentItem.getSize() < 0) {
	                        //取得失敗
	                        currentItem.setStatusText(resources
	                                .getString(R.string.T022));
	                    } else {
	                        if (currentItem.isInstalled()) {
	                            //ファイルが存在する場合は各リソースのサイズをステータスに表示
	                            String str = resources.getString(
	                                    R.string.T023,
	                                    currentItem.getSize() / 1024 / 1024);
	                            currentItem.setStatusText(str);
	                        } else {
	                            //ファイルが存在しない場合は未取得と表示
	                            currentItem.setStatusText(resources
	                                    .getString(R.string.T024));
	                        }
	                    }
	                    // The loop variable moves on before the posted Runnable runs, so the
	                    // Runnable gets this row through its own final copy.
	                    final ResourceItem item = currentItem;
	                    handler.post(new Runnable(){
	                        @Override
	                        public void run() {
	                        	// ワーカーは次の行へ進んでいるので、この行とその今の位置を使う
	                        	ResourceItem currentItem = item;
	                        	// Looks the row up again on the main thread because earlier
	                        	// Runnables may have removed rows and shifted positions.
	                        	int currentPosition = getPosition(item);
	                        	// 同リソースを使う他のアプリの存在チェック
	                            PackageManager pm = context.getPackageManager();
	                            // Repeats the installed-app scan from the confirmation dialog,
	                            // once for each row, on the main thread.
	                            String[] packageNames = resources.getStringArray(R.array.package_list);
	                            String[] resourceNames = resources.getStringArray(R.array.resource_package_list);
	                            int[] installFlags = resources.getIntArray(R.array.resource_list);
	                            String[] labels = new String[packageNames.length];
	                            String[] sharedPackageNames = new String[packageNames.length];
	                            int installedCount = 0;
	                            //インストール済みのアプリを取得
	                            for (int j = 0; j < packageNames.length; j++) {
	                                //リソースファイルが有効な場合のみインストールチェック
	                                if (installFlags[j] != 0) {
	                                    try {
	                                        labels[installedCount] = pm.getApplicationInfo(packageNames[j], 0)
	                                                .loadLabel(pm).toString();
	                                        sharedPackageNames[installedCount] = resourceNames[j];
	                                        installedCount++;
	                                        Log.i("DeleteDialog", packageNames[j] + " is found.");
	                                    } catch (PackageManager.NameNotFoundException e) {
	                                        Log.i("DeleteDialog", packageNames[j] + " is not found");
	                                    }
	                                }
	                            }	        
	                            
	                            //処理中のリソースパッケージを使っているアプリを確認
	                            boolean isFound = false;
	                            // isFound is true if any installed app maps to this row's resource
	                            // package.
	                            for (int j = 0; j < installedCount; j++) {
	                                if (currentItem.getResourcePackage().equals(sharedPackageNames[j])) {
	                                	isFound = true;
	                                	break;
	                                }
	                            }

	                            // Rows whose resource package is used by an installed app are
	                            // refreshed in place. Other rows are dropped once their size is 0
	                            // or negative.
	                            if(isFound){
		                            insert(currentItem, currentPosition);
		                            remove(getItem(currentPosition));
		            				if(currentPosition <= 0){
		            					return;
		            				}
		            				currentPosition --;
	                            }else{
			            			// Example: after deletion a row measures 0 bytes and no
			            			// installed app uses it, so it is removed from the list.
			            			if (getItem(currentPosition).getSize() <= 0){
			                            remove(getItem(currentPosition));
			            				if(currentPosition <= 0){
			            					return;
			            				}
			            				currentPosition --;
	       	                        }
	                            }
	                        }});
	                }
	            	}catch(Exception e){
		                Log.d("interrupt check","interrupt");	
	            		interrupted = true;
	            	}
	                return null;
	            }

	        // Runs on the main thread only after the task ends without being cancelled; it
	        // dismisses the progress dialog and reports deleteSuccess.
	        @Override
	        protected void onPostExecute(Void result) {
	            progressDialog.dismiss();
	            finished = true;
	            showDeleteResultDialog(deleteSuccess);
	        }

	        @Override
	        public void onCancelled() {
	        	interrupted =true;
	            clearDeletedItems();
	        }
	    };
	    // The task starts before progressDialog is created and assigned below.
	    deleteTask.execute();
	        
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.T007)
                .setView(alertView)
                .setNegativeButton(R.string.T013, new DialogInterface.OnClickListener() {
                    //削除タスクを中断
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel(true) also interrupts the worker thread, besides marking the task
                        // cancelled.
                        deleteTask.cancel(true);
                    }
                })
                //戻るキー無効
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU ){
                            return true;
                        }
                        return false;
                    }
                })
                .setCancelable(false);
        //削除中のダイアログを表示
        progressDialog = alertDialog.create();
        progressDialog.show();
	    }
	    /**
	     * names is the bullet list of sharing apps built in the confirmation dialog. T012 checks
	     * storage again and then deletes; T011 closes without action.
	     */
	    private void showSharedPackageDialog(String names) {
	        //メッセージ作成
	        String message = resources.getString(R.string.T029, names);
	        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
	        //タイトル設定
	        dialog.setTitle(R.string.T006);
	        dialog.setMessage(message);
	        //削除実行ボタンのリスナ
	        dialog.setPositiveButton(R.string.T012, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	// SDカード未挿入時は動作停止
	        		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
	        			showErrorDialog(3);
	        		} else {
	        			startDeleteTask();
	        		}
	            }
	        });
	        //何もせず閉じるボタンのリスナ
	        dialog.setNegativeButton(R.string.T011, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            }
	        });

	        //戻るキー無効
	        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	            @Override
	            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
	                    return true;
	                }
	                return false;
	            }
	        });
	        dialog.setCancelable(false);
	        dialog.create().show();
	    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.resource_layout, null);
		}
		
		final ResourceItem item = getItem(position);
		if (item != null){
			// 各クラスと紐付け
			nameView = (TextView) convertView.findViewById(R.id.nameText);
			nameView.setText(item.getLabel());
			statusView = (TextView) convertView.findViewById(R.id.statusText);
			deleteButton = (ImageButton) convertView.findViewById(R.id.deletebtn);
			// 削除ボタン設定
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears a previous cancellation so the new deletion is not blocked by the old
					// flag.
					interrupted = false;
					selectedItem = item;
					// 選択したアプリ情報を保存
					appName = item.getLabel();
					folderName = item.getDataFolder();
					resourceDir = item.getResourcePackage();
					// リソースファイル削除の確認
					showDeleteConfirmDialog(item.getSize()/1024/1024);
				}
			});
			// リソースがないときはボタンを無効化
			if (item.getSize() < 0) {
				//サイズ取得失敗
				deleteButton.setClickable(false);
				statusView.setText(R.string.T022);
			} else {
				if (item.isInstalled()) {
					deleteButton.setClickable(true);
					statusView.setText(item.getStatusText());
				} else {
					// リソースファイルがないときは無効化
					deleteButton.setClickable(false);
					statusView.setText(R.string.T024);
				}
			}
			
		}
		
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		//全て有効化
		return true;
	}
}
