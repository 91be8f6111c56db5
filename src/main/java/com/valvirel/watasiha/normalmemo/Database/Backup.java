/*
 * Copies the app's SQLite files, tasks.db and tag.db with their -journal companions, between the
 * database directory and named folders under the app's external backup directory, and restores by
 * copying a folder's files back. A local backup runs in an AsyncTask into a folder named from the
 * current time. A cloud backup copies into the fixed cloudbackup folder, zips it to
 * cloudbackup.zip beside it and deletes the folder. Restoring a cloud backup unzips that archive,
 * copies the files back, then removes folder and archive. sourceFileNames stays null until
 * loadSourceFileName runs, which both backup paths call first.
 */
package com.valvirel.watasiha.normalmemo.Database;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.valvirel.watasiha.normalmemo.R;
import com.valvirel.watasiha.normalmemo.util.Time;
import com.valvirel.watasiha.normalmemo.util.ZipCompressUtils;
import com.valvirel.watasiha.normalmemo.util.ZipUnCompressUtils;
import com.valvirel.watasiha.normalmemo.util.mFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class Backup {
    /**
     * The archive name is derived from this by swapping the trailing slash for .zip, while
     * createCompressedBackup writes the literal cloudbackup.zip, so the two must stay in step.
     */
    public static final String CLOUD_NOT_ENCRYPT_FOLDER_NAME = "cloudbackup";

    private ArrayList<String> sourceFileNames;

    private static Backup instance;

    private Backup() {
    }

    public static Backup getInstance() {
        if (instance == null) {
            instance = new Backup();
        }
        return instance;
    }

    /**
     * Ends in a slash so callers append names directly; for package com.example it yields
     * <external root>/Android/data/com.example/files/backup/.
     */
    public String getDir(Context context) {
        String dir = "/Android/data/" + context.getPackageName() + "/files/backup/";
        return Environment.getExternalStorageDirectory().getAbsolutePath() + dir;
    }

    private String getBackupDir(Context context, String dir_name) {
        return getDir(context) + dir_name + "/";
    }

    public void loadSourceFileName() {
        sourceFileNames = new ArrayList<>();
        sourceFileNames.add("tasks.db");
        sourceFileNames.add("tag.db");
    }

    /**
     * Every file present in the folder is restored under its own name, so -journal copies found
     * there are copied back too.
     */
    public void load(Context context, String folderName) {
        File[] files = new File(getBackupDir(context, folderName)).listFiles();
        for (File file : files) {
            loadFile(context, folderName, file.getName());
        }
    }

    private void loadFile(Context context, String folderName, String dbName) {
        String src = getBackupDir(context, folderName) + dbName;
        String dst = getDatabaseFilesPath() + "/" + dbName;

        mFile.getInstance().copy(src, dst);
        mFile.getInstance().copy(src + "-journal", dst + "-journal");
    }

    /**
     * Returns at once; copying runs on a background thread while the dialog and the final toast
     * run on the UI thread, which is why an Activity is passed.
     */
    public void create(Activity mainActivity) {
        //バックアップ作成
        new CreateBackup(mainActivity).execute();
    }

    public static boolean isMountSDCard() {
        String sdState = Environment.getExternalStorageState();

        if (sdState.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }

    }

    public String getDatabaseFilesPath() {
        return MyDatabase.path;
    }

    /**
     * date is set in doInBackground and read in onPostExecute, so the toast names the same folder
     * the files went to.
     */
    private class CreateBackup extends AsyncTask<String, Void, Void> {
        private Context context;
        private ProgressDialog progressDialog;
        private String date;

        CreateBackup(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.saving));

            progressDialog.setCancelable(false);

            progressDialog.show();

        }

        protected Void doInBackground(String... strings) {
            loadSourceFileName();

            date = Time.getJoinedTime(Time.getCurrentTime());

            for (String name : sourceFileNames) {

                // Opening or creating the database first guarantees there is a file at the path
                // being copied. The handle is its own, closed at once, so the shared one stays.
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDatabaseFilesPath() + "/" + name, null);
                db.close();

                //バックアップ作成
                mFile.getInstance().copy(db.getPath(),
                        getBackupDir(context, date) + name);

                mFile.getInstance().copy(db.getPath() + "-journal",
                        getBackupDir(context, date) + name + "-journal");
            }

            return null;
        }

        protected void onPostExecute(Void values) {
            progressDialog.dismiss();
            Toast.makeText(context, context.getString(R.string.backup_created) + "\n" + getBackupDir(context, date), Toast.LENGTH_LONG).show();
        }
    }

    public ArrayList<String> getSourceFileNames() {
        return sourceFileNames;
    }

    public String getCloudBackupDir(Context context) {
        return getBackupDir(context, CLOUD_NOT_ENCRYPT_FOLDER_NAME);
    }

    /**
     * The regex turns .../backup/cloudbackup/ into .../backup/cloudbackup.zip, the archive
     * createCompressedBackup writes.
     */
    public boolean zippedBackupFileExist(Context context) {
        String path = getCloudBackupDir(context);

        path = path.replaceAll("/$", ".zip");

        return mFile.getInstance().exist(path);
    }

    /**
     * Returns "succeeded" or "failed"; fileCopy's "no files" for a missing source is not "failed",
     * so a database without a journal file does not stop the backup.
     */
    public String createCompressedBackup(Context context) {
        String cloudBackupDir = getCloudBackupDir(context);

        loadSourceFileName();
        for (String dbFileName : sourceFileNames) {
            // The handle is its own, closed at once, so the shared one stays.
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDatabaseFilesPath() + "/" + dbFileName, null);
            db.close();

            String result;
            String copyFrom = db.getPath();
            String copyTo = cloudBackupDir + dbFileName;

            //バックアップ作成
            result = fileCopy(copyFrom, copyTo);
            if (result.equals("failed")) {
                return result;
            }

            result = fileCopy(copyFrom + "-journal",
                    copyTo + "-journal");
            if (result.equals("failed")) {
                return result;
            }
        }

        // Zips every file now in the cloud folder into cloudbackup.zip in the backup root; on
        // failure the folder is left in place.
        if (!ZipCompressUtils.compressFileList(getDir(context) + "cloudbackup.zip", new File(cloudBackupDir).listFiles())) {
            return "failed";
        }
        // The archive already exists at this point, so an error while deleting the folder still
        // ends in "succeeded".
        try {
            mFile.deleteDirectory(cloudBackupDir);
        } catch (Exception e) {
        }

        return "succeeded";
    }

    /**
     * Order matters: the archive must be extracted before load can find the files, and cleanup
     * comes last so nothing is deleted before it is copied.
     */
    public void loadCloudBackup(Context context) {
        unzipDownloadedCloudFile(context, CLOUD_NOT_ENCRYPT_FOLDER_NAME);
        load(context, CLOUD_NOT_ENCRYPT_FOLDER_NAME);
        deleteUnzipAndDownloadedCloudFile(context);
    }

    public void deleteUnzipAndDownloadedCloudFile(Context context) {
        deleteUnzipAndDownloadedCloudFile(context, CLOUD_NOT_ENCRYPT_FOLDER_NAME);
    }

    private void unzipDownloadedCloudFile(Context context, String folderName) {
        ZipUnCompressUtils.unzip(getDir(context) + folderName + ".zip", getDir(context));
    }

    private void deleteUnzipAndDownloadedCloudFile(Context context, String folderName) {
        Log.e("test", "deleteUnzipAndDownloadedCloudFile");
        mFile.deleteDirectory(getBackupDir(context, folderName));
        new File(getDir(context) + folderName + ".zip").delete();
    }

    /**
     * Returns "no files" when the source is missing, "failed" when reading or writing throws,
     * otherwise "succeeded"; an existing destination is overwritten.
     */
    public String fileCopy(String srcPath, String dstPath) {
        File srcFile = new File(srcPath);
        File dstFile = new File(dstPath);

        if (!srcFile.exists()) {
            return "no files";  //ファイルが存在しないケースも加味
        }

        // Creating the parent folders lets FileOutputStream open a path in a folder that does not
        // exist yet.
        if (!dstFile.exists()) {
            dstFile.getParentFile().mkdirs();
        }

        try (InputStream in = new FileInputStream(srcFile);
             OutputStream out = new FileOutputStream(dstFile)) {

            // Transfer bytes from in to out
            byte[] buf = new byte[4096];
            int len;
            // Writing only len bytes keeps the last short read from adding stale bytes; for
            // example, a 5000-byte file goes as 4096 then 904.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();

        } catch (Exception e) {
            // try-with-resources has already closed both streams here, so the partly written copy
            // can be deleted and no truncated file remains.
            dstFile.delete();
            return "failed";
        }

        return "succeeded";
    }
}
