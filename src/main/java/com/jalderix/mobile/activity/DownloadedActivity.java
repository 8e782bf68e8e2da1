/*
 * Reacts to the download outcome passed in the "result" intent extra, without ever setting a
 * content view. Code 0, or a missing extra, opens the finished file in an outside viewer and
 * closes the activity. Codes 1 and 2 show a dialog that cannot be dismissed and whose only button
 * closes the activity. Any other code sets no message, so no dialog appears and nothing here calls
 * finish().
 */
package com.jalderix.mobile.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.quabevia.framework.app.AppConfigure;
import com.jalderix.mobile.R;
import com.jalderix.mobile.util.DownloadUtil;
import com.jalderix.mobile.util.SystemUtil;
import com.jalderix.mobile.view.CustomDialog;

import java.io.File;

public class DownloadedActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String message = "";
		
		Intent intent = getIntent();
		// A missing extra yields -1, which is handled like success.
		int result = intent.getIntExtra("result",-1);
		switch(result) {
		case 0:
			init();
			// Returning here skips the dialog block. Case -1 reaches it, but relies on the message
			// staying empty.
			return;
		case 1:
			message = getString(R.string.no_sdcard);
			break;
		case 2:
			message = getString(R.string.download_err);
			break;
		case -1:
			init();
			break;
		}
		
		// Only codes 1 and 2 assign a message, so only they get past this check.
		if(message != "") {
			CustomDialog dialog = new CustomDialog(this);
			dialog.setTitle(getString(R.string.wxts));
			dialog.setMessage(message);
			dialog.setCancelable(false);
			int [] buttons = new int[]{
					R.string.com_ok
			};
			dialog.setOtherButtons(buttons);
			dialog.setListener(new CustomDialog.ActionListener() {
				@Override
				public void onClick(CustomDialog dialog, int buttonIndex) {
					// The single OK button at index 0 closes the activity.
					finish();
				}
			});
			dialog.show(); 
		}
	}
	
	/**
	 * Opens the downloaded file only when the shared DownloadUtil state shows curLength at or past
	 * a positive fileLength. For example, 500 of 500 opens the file, while 499 of 500, or a
	 * fileLength of 0, does not. The activity finishes in every case.
	 */
	void init() {
		DownloadUtil.DownloadInfo di = DownloadUtil.getInstance().getDownloadInfo();
        if (null != di && di.fileLength > 0
                && di.curLength >= di.fileLength) {
            // The path is plain concatenation, so savePath must end with a separator. For example,
            // "/sdcard/dl/", "app" and "apk" give "/sdcard/dl/app.apk".
            File file = new File(di.savePath + di.fileName + "." + di.fileExt);
            
            Intent intent = new Intent();
            // NEW_TASK is needed because the viewer is started from the application context rather
            // than from this activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            
	        String type = SystemUtil.getMIMEType(file);
	        intent.setDataAndType(Uri.fromFile(file), type);
            
            AppConfigure.getAppContext().startActivity(intent);
        }
        finish();
	}
}
