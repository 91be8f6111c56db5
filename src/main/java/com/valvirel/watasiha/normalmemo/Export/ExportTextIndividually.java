/*
 * Export kind for a single memo: execute writes the memo with the given id as a text file into the
 * export directory, then clears leftover files from the database files path.
 */
package com.valvirel.watasiha.normalmemo.Export;

import android.content.Context;

import com.valvirel.watasiha.normalmemo.R;

public class ExportTextIndividually extends AbstractExport {

	private int memoId;
	
	public ExportTextIndividually(int memoId) {
		this.memoId = memoId;
	}

	@Override
	public void execute(Context context, String mailAddress, String lineFeedCode) {
		ExportTxt.getInstance().writeToText(context, getDir(), lineFeedCode, memoId);
		deleteFilesInDatabasePathExceptDBFiles();
	}

	@Override
	public int getExplanationStringId() {
		return R.string.export_individually_explanation;
	}

	@Override
	public int getStringId() {
		return R.string.export_txt;
	}

}
