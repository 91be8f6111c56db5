/*
 * Writes memos as text files, one per memo, through a single shared instance. writeToText reads
 * either every memo whose deleted time is 0 or one memo by id, and writeAMemoToText formats each
 * into a file in the app's private files, then copies it to the target directory. The callers then
 * delete the leftover copies from the database files path. A failed write is recorded in the
 * static isSuccess flag that ExportService reports.
 */
package com.valvirel.watasiha.normalmemo.Export;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.valvirel.watasiha.normalmemo.Database.Backup;
import com.valvirel.watasiha.normalmemo.Database.Columns;
import com.valvirel.watasiha.normalmemo.Database.MemoDB;
import com.valvirel.watasiha.normalmemo.Database.MyDatabase;
import com.valvirel.watasiha.normalmemo.List.MemoData;
import com.valvirel.watasiha.normalmemo.R;
import com.valvirel.watasiha.normalmemo.tag.TagCache;
import com.valvirel.watasiha.normalmemo.tag.TagDatabase;
import com.valvirel.watasiha.normalmemo.util.Time;
import com.valvirel.watasiha.normalmemo.util.mFile;
import com.valvirel.watasiha.normalmemo.util.mUtil;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

public class ExportTxt extends AbstractExport {

	private final String extension = ".txt";
	private static ExportTxt instance;
	
	private ExportTxt() {		
	}
	
	public static ExportTxt getInstance() {
		if(instance == null) {
			instance = new ExportTxt();
		}	
		return instance;
	}
	
	@Override
	void execute(Context context, String mailAddress, String lineFeedCode) {
		writeToText(context, getDir(), lineFeedCode);
		deleteFilesInDatabasePathExceptDBFiles();
	}
	
	/**
	 * Used by ExportZip to write into its temporary directory instead of the export directory.
	 */
	void executeNoMailAddress(Context context, String dir, String lineFeedCode) {
		writeToText(context,dir, lineFeedCode);
		deleteFilesInDatabasePathExceptDBFiles();
	}
	
	private void writeToText(Context context, String dir, String lineFeedCode) {
		SQLiteDatabase db;
		// Selects only rows whose deleted time column equals 0.
		String query = "select * from " + 
				MemoDB.getInstance().getTable_name() +
				" where " + Columns.getDeletedTime() + "=0;";

		MyDatabase.getInstance().openDatabase(MemoDB.getInstance().getDatabase());
		db = MyDatabase.sqLiteDatabase;
		Cursor cursor = db.rawQuery(query, null);
		if(cursor.getCount()>0) {
			while(cursor.moveToNext()) {
				// Stops at the first memo that fails, leaving isSuccess false for ExportService;
				// files written before it stay.
				isSuccess = writeAMemoToText(context, dir,
						cursor.getInt(cursor.getColumnIndex(Columns.getId())),
						cursor.getString(cursor.getColumnIndex(Columns.getTitle())),
						cursor.getString(cursor.getColumnIndex(Columns.getBody())),
						cursor.getLong(cursor.getColumnIndex(Columns.getUpdated_time())),
						cursor.getLong(cursor.getColumnIndex(Columns.getCreated_time())),
						lineFeedCode);
				if(!isSuccess) break;
			}
		}
		
		cursor.close();
		db.close();
	}


	/**
	 * Exports one memo; an unknown id gives null, so nothing is written and no toast is shown.
	 */
	public void writeToText(Context context, String dir, String lineFeedCode, int memoId) {
		MemoData md = MemoDB.getInstance().selectData(memoId);
		if(md != null) {
			boolean isSucceed = writeAMemoToText(context, dir, memoId,
					md.getTitle_(), 
					md.getBody_(),
					md.getUpdated_time_(), md.getCreated_time_(),
					lineFeedCode);
			deleteFilesInDatabasePathExceptDBFiles();
			if(isSucceed) {
				Toast.makeText(context, "succeed exporting", Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(context, R.string.failed, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private boolean writeAMemoToText(Context context, String dir, int id, String memoTitle, String memoBody, long updatedTime, long createdTime, String lineFeedCode) {
		FileOutputStream fileOutputStream = null;
		BufferedWriter bw = null;
		StringBuilder sb = new StringBuilder();
		// The id prefix keeps memos with equal titles apart. For example, id 12 with title "Plan"
		// gives "12 Plan". The cap leaves room for ".txt".
		String name = makeLengthLessThan255(id + " " +mUtil.trimForbiddenCharacter(memoTitle));
		try {
			fileOutputStream = context.openFileOutput(name + extension, Context.MODE_PRIVATE);
			bw = new BufferedWriter(new OutputStreamWriter(fileOutputStream));
			sb.setLength(0);
			// With CRLF the file holds: created line, updated line, blank line, body, blank line,
			// one "#" line per tag, then a blank line.
			sb.append(context.getString(R.string.created_time)).append(Time.format(context, createdTime)).append(lineFeedCode);
			sb.append(context.getString(R.string.updated_time)).append(Time.format(context, updatedTime)).append(lineFeedCode).append(lineFeedCode);
			// Each \n in the body becomes the chosen code, so with CR "a\nb" becomes "a\rb".
			sb.append(memoBody.replaceAll("\n", lineFeedCode)).append(lineFeedCode).append(lineFeedCode);
			
			// Tags are looked up by the memo's id and creation time and written by their full
			// names.
			for(Integer tagId : TagDatabase.getInstance().getIdList(id, createdTime)) {				
				sb.append("#").append(TagCache.get(tagId).getFullName()).append(lineFeedCode);
			}
			sb.append(lineFeedCode);
			bw.write(sb.toString());
			bw.flush();
			fileOutputStream.close();

			// the file is written to the app's private files dir first, then copied to the destination
			mFile.getInstance().copy(Backup.getInstance().getDatabaseFilesPath() + "/" + name + extension, dir +  name + extension, updatedTime);
		} catch (Exception e) {
			// Any failure, including in the copy, reports false; the finally block still closes
			// the streams.
			return false;
		}finally{
			try {
				if(bw!=null) bw.close();
				if(fileOutputStream!=null)fileOutputStream.close();
			} catch (Exception ex) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * File systems limit a name to 255 bytes, so the name and ".txt" are kept within 255 bytes of
	 * UTF-8: a 300-char ASCII name keeps its first 251 chars, a name of 3-byte chars its first 83.
	 */
	private String makeLengthLessThan255(String title) {
		// The byte length, not the char count, decides; each recursion cuts at least one char, so
		// it ends.
		if(title.getBytes(StandardCharsets.UTF_8).length <= 255 - extension.length())
			return title;
		else
			return makeLengthLessThan255(title.substring(0, Math.min(title.length() - 1, 255 - extension.length())));
	}

	@Override
	int getExplanationStringId() {
		return R.string.export_explanation;
	}

	@Override
	int getStringId() {
		return R.string.export_txt;
	}

}
