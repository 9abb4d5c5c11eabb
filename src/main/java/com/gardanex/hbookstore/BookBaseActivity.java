/*
 * Shared setup and menu for activities: onCreate installs a default uncaught-exception handler,
 * registers the activity with SysApplication, drops the title bar and creates a DataBaseAdapter.
 * The update path runs through UpdateManager: checkUpdate reports to checkUpdateCompleted, whose
 * confirm button opens a progress dialog and calls downloadPackage; downloadProgressChanged and
 * downloadCompleted then drive that dialog and either install or offer a retry.
 */
package com.gardanex.hbookstore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

public class BookBaseActivity extends Activity {

	protected DataBaseAdapter mDataBaseAdapter;
	protected HBookStoreApplication mApplication;
	
	private ProgressDialog updateProgressDialog;
	private UpdateManager updateMan;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each creation replaces the process-wide default handler with one built on this activity.
        Thread.setDefaultUncaughtExceptionHandler(new com.gardanex.hpad.zlibrary.ui.library.UncaughtExceptionHandler(this));  
        SysApplication.getInstance().addActivity(this);
        // requestWindowFeature must come before setContentView, so subclasses set their content
        // after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mApplication = (HBookStoreApplication)getApplication();
        mDataBaseAdapter=new DataBaseAdapter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    
    @Override  
    public void onLowMemory() {  
        super.onLowMemory();  
        System.gc();  
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, 0, 0, "退出").setIcon(R.drawable.btn_close);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Id 0 stops DownloadService and then exits through SysApplication; id 1 builds a new
        // UpdateManager whose results come back through appUpdateCb.
        if (item.getItemId() == 0) {
        	Intent downloadIntent = new Intent(this, DownloadService.class);
        	stopService(downloadIntent);
        	SysApplication.getInstance().exit();
        } else if (item.getItemId() == 1) {
        	updateMan = new UpdateManager(this, appUpdateCb);
        	updateMan.checkUpdate();
        }
        return true;
    }
	/**
	 * The callbacks read the updateMan and updateProgressDialog fields, so they act on whichever
	 * UpdateManager the menu created last.
	 */
	UpdateManager.UpdateCallback appUpdateCb = new UpdateManager.UpdateCallback()
	{
		@Override
		public void downloadProgressChanged(int percent) {
			// Progress is dropped while no dialog exists or it is not showing, for example before
			// the user confirms.
			if (updateProgressDialog != null && updateProgressDialog.isShowing())
				updateProgressDialog.setProgress(percent);
		}
		
		@Override
		public void downloadCompleted(Boolean sucess, CharSequence errorMsg) {
			if (updateProgressDialog != null && updateProgressDialog.isShowing())
				updateProgressDialog.dismiss();
			
			// On success updateMan.update() runs; on failure the retry button calls
			// downloadPackage again without a new progress dialog, because the old one was
			// dismissed above.
			if (sucess)
			{
				updateMan.update();
			}
			else
			{
				DialogHelper.Confirm(BookBaseActivity.this,
					R.string.dialog_error_title,
					R.string.dialog_downfailed_msg,
					R.string.dialog_update_btnupdate,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							updateMan.downloadPackage();
						}
					},
					R.string.dialog_downfailed_btnnext,
					null);
			}
		}
		
		@Override
		public void downloadCanceled() {
		}
		
		@Override
		public void checkUpdateCompleted(Boolean hasUpdate, CharSequence updateInfo) {
			if (hasUpdate)
			{
				DialogHelper.Confirm(BookBaseActivity.this,
						getText(R.string.dialog_update_title),
						getText(R.string.dialog_update_msg).toString()+updateInfo+getText(R.string.dialog_update_msg2).toString(),
						getText(R.string.dialog_update_btnupdate),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// A fresh horizontal dialog running from 0 to 100 is shown before
								// downloadPackage, so the first progress callbacks find it
								// showing.
								updateProgressDialog=new ProgressDialog(BookBaseActivity.this);
								updateProgressDialog.setMessage(getText(R.string.dialog_downloading_msg));
								updateProgressDialog.setIndeterminate(false); 
								updateProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); 
								updateProgressDialog.setMax(100);
								updateProgressDialog.setProgress(0);									
								updateProgressDialog.show();
								updateMan.downloadPackage();
							}
						},
						getText(R.string.dialog_update_btnnext),
						null);
			}
		}
	};
}
