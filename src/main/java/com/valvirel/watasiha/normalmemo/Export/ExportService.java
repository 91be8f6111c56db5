/*
 * Runs one export on the IntentService worker thread and reports progress and result by toast and
 * notification. onOkClicked sets the static export before starting the service; onStart posts the
 * exporting notice, onHandleIntent runs export.execute, and onDestroy reports the shared isSuccess
 * flag and resets it.
 */
package com.valvirel.watasiha.normalmemo.Export;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.valvirel.watasiha.normalmemo.R;

public class ExportService extends IntentService{
	private ExportingNotification notification;
	public static AbstractExport export;
	/**
	 * True from the start of the work until the service is destroyed.
	 */
	public static boolean isExecuting = false;
	
	public ExportService() {
		super("ExportService");
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.e("ExportService", "onStart");
		notification = new ExportingNotification(this);
		notification.sendNotification(getString(R.string.exporting),"");
		Toast.makeText(this, getString(R.string.exporting), Toast.LENGTH_LONG).show();
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		isExecuting = true;
		export.execute(this, intent.getStringExtra(ExportDialog.mailAddressName), intent.getStringExtra(ExportDialog.lineFeedCodeName));
		Log.e("ExportService", "onHandleIntent");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		isExecuting = false;
		// This is the single static flag declared in AbstractExport, set false by a failed memo
		// write.
		if(ExportTxt.isSuccess) {
			Toast.makeText(this, getString(R.string.finish_exporting), Toast.LENGTH_LONG).show();
			notification.sendNotification(getString(R.string.finish_exporting),"");
		}else {
			Toast.makeText(this, getString(R.string.fail_to_export), Toast.LENGTH_LONG).show();
			notification.sendNotification(getString(R.string.fail_to_export),"");
		}
		// Reset so the next export starts as successful.
		ExportTxt.isSuccess = true;
	}
}
