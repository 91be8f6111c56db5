/*
 * Base for the export kinds: a subclass supplies its title and explanation strings and an execute
 * step. onOkClicked hands the subclass to ExportService through a static field, and the service
 * runs execute off the main thread. The static isSuccess flag is shared by every subclass and read
 * by the service when it finishes.
 */
package com.valvirel.watasiha.normalmemo.Export;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.valvirel.watasiha.normalmemo.Database.Backup;
import com.valvirel.watasiha.normalmemo.util.mUtil;

import java.io.File;

public abstract class AbstractExport {
	/**
	 * Declared once here, so ExportTxt.isSuccess and AbstractExport.isSuccess are the same field;
	 * ExportService.onDestroy resets it to true.
	 */
	static boolean isSuccess = true;
	
	/**
	 * Deletes each file in Backup's database files path whose name is not in Backup's source file
	 * list, such as the .txt files ExportTxt writes there before copying them out.
	 */
	void deleteFilesInDatabasePathExceptDBFiles() {
		File files[] = new File(Backup.getInstance().getDatabaseFilesPath()).listFiles();
		Backup.getInstance().loadSourceFileName();
		for(File file : files) {
			if(!Backup.getInstance().getSourceFileNames().contains(file.getName())) {
				file.delete();
				Log.e("test", "Backup deletefiles "+file.getName());
			}
		}
	}

	/**
	 * Ends with a slash, so callers append a file name directly.
	 */
	public static String getDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/com.valvirel.watasiha.normalmemo/files/export/";
	}

	abstract void execute(Context context, String mailAddress, String lineFeedCode);
	abstract int getStringId();
	abstract int getExplanationStringId();

	public void onOkClicked(Activity activity, String lineFeedCode) {
		if(Backup.isMountSDCard()) {
			Intent i = new Intent(activity, ExportService.class);
			i.putExtra("LINE_FEED_CODE", lineFeedCode);
			// The service reads this static field in onHandleIntent, since only the line feed code
			// travels in the intent.
			ExportService.export = this;
			activity.startService(i);
			activity.finish();
		}else {
			mUtil.showToastSdIsNotMounted(activity);
		}
		
		
	}
}
