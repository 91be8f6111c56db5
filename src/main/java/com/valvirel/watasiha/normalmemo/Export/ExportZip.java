/*
 * Exports all memos as one zip: onOkClicked runs a background task that makes a temporary
 * directory, writes every memo there through ExportTxt, and compresses the directory into temp.zip
 * inside it. On success the user is asked where to create the zip; getBytes then reads the archive
 * into memory and delete removes the temporary directory. Unlike the other kinds it bypasses
 * ExportService, so the task's own success field carries the result.
 */
package com.valvirel.watasiha.normalmemo.Export;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.valvirel.watasiha.normalmemo.MainActivity;
import com.valvirel.watasiha.normalmemo.R;
import com.valvirel.watasiha.normalmemo.util.ZipCompressUtils;
import com.valvirel.watasiha.normalmemo.util.mFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class ExportZip extends AbstractExport {

	private String lineFeedCode;
	private String destinationDir;
	private String path;
	private boolean success = false;
	private ProgressDialog progressDialog;
	private Activity activity;
	
	public ExportZip(Activity activity) {
		this.activity = activity;
		// getDir ends in "files/export/"; stripping the slash and adding "temp/" gives
		// "files/exporttemp/".
		destinationDir = getDir().replaceAll("/$", "")+"temp/";
		path = destinationDir + "temp.zip";
	}
	
	/**
	 * Reads the whole zip in 1024-byte chunks; returns null if it can't be opened or read.
	 */
	public byte[] getBytes() {
		File zipFile = new File(path);
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(zipFile);
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[1024];
				int n = 0;
				while (-1 != (n = inputStream.read(buf))) {
					outputStream.write(buf, 0, n);
				}
				return outputStream.toByteArray();
			} finally {
				try{outputStream.close();}catch(Throwable e){};
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(inputStream != null) {
				try{inputStream.close();}catch(Throwable e){};
			}
		}
		return null;
	}
	
	public void delete() {
		mFile.deleteDirectory(destinationDir);
	}
	
	private class myAsyncTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(activity);
	        progressDialog.setMessage(activity.getString(R.string.processing));
	        progressDialog.setCancelable(false);
	        progressDialog.show();
		}
		
		@Override
		protected Void doInBackground(String... params) {
			// mkdir returns false if the directory already exists, so a temp directory left by a
			// run that never called delete makes this export fail.
			success = new File(destinationDir).mkdir();
			if(success) {
				ExportTxt.getInstance().executeNoMailAddress(activity, destinationDir, lineFeedCode);
				// The result reflects only directory creation and compression; ExportTxt write
				// failures go to its own static flag.
				success = ZipCompressUtils.compressDirectory(path, destinationDir);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
	        // Runs on the main thread after doInBackground, so it sees the success value set
	        // there.
	        progressDialog.dismiss();
	        if (success) {
	        	String filename = activity.getString(R.string.app_name) + ".zip";
	        	Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
	        	intent.setType("application/zip");
	        	intent.putExtra(Intent.EXTRA_TITLE, filename);
	        	intent.addCategory(Intent.CATEGORY_OPENABLE);
	        	// The activity receives the chosen location with REQUEST_CREATE_ZIP_FILE. The temp
	        	// directory stays until delete is called.
	        	activity.startActivityForResult(Intent.createChooser(intent, "Create a file"), MainActivity.REQUEST_CREATE_ZIP_FILE);
	        } else {
	        	// A failure removes the temp directory at once.
	        	delete();
	        	Toast.makeText(activity, R.string.fail_to_export, Toast.LENGTH_SHORT).show();
	        }
		}
	}
	
	
	@Override
	void execute(Context context, String mailAddress, String lineFeedCode) {
	}

	@Override
	int getStringId() {
		return R.string.export_txt;
	}

	@Override
	int getExplanationStringId() {
		return R.string.export_zip_explanation;
	}
	
	@Override
	public void onOkClicked(Activity activity, String lineFeedCode) {
		// Stored for the task, which replaces the service path of AbstractExport.onOkClicked.
		this.lineFeedCode = lineFeedCode;
		new myAsyncTask().execute();
	}
}
