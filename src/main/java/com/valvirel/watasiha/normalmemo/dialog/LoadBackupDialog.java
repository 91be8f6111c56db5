/*
 * Lists backup folders and restores the one the user picks. The constructor requests read-storage
 * permission through CheckPermission. When the permission is granted, the list opens: at once if
 * it was already held, otherwise once the host forwards the permission result. Tapping a folder
 * asks for confirmation. The load then runs on an AsyncTask behind a progress dialog that can't be
 * cancelled. Afterwards the database tables are created if absent and the activity is refreshed by
 * calling its onResume.
 */
package com.valvirel.watasiha.normalmemo.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.valvirel.watasiha.normalmemo.Database.Backup;
import com.valvirel.watasiha.normalmemo.Database.MyDatabase;
import com.valvirel.watasiha.normalmemo.MainActivity;
import com.valvirel.watasiha.normalmemo.R;
import com.valvirel.watasiha.normalmemo.checkPermission.CheckPermission;
import com.valvirel.watasiha.normalmemo.checkPermission.CheckPermissionInterface;
import com.valvirel.watasiha.normalmemo.util.mView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoadBackupDialog implements ListViewItemClicked, CheckPermissionInterface {
    private Dialog dialog;
    private MainActivity activity;
    private List<String> folders = new ArrayList<>();
    // 実行1
    public LoadBackupDialog(Activity activity) {
        // The cast throws ClassCastException unless the activity is a MainActivity.
        this.activity = (MainActivity) activity;
        CheckPermission.getInstance().check(activity, this);//パーミションを確認後に、showList()を実行するべく構成
    }
    // 実行2
    private void showList(){
        getFolderList();
        // With no folders, only a toast appears, and the dialog field stays null.
        if(folders.size() > 0){
            dialog = mView.makeListViewDialog(activity, R.string.load_backup, folders, this);
        }else {
            Toast.makeText(activity, "No backups", Toast.LENGTH_LONG).show();
        }
    }

    private void getFolderList() {
        folders.clear();//重複を避ける為、最初にフォルダ名を空にする
        String dir = Backup.getInstance().getDir(activity);
        File f = new File(dir);
        // listFiles returns null when the directory is missing or isn't a directory, which leaves
        // the list empty.
        File[] fileTree = f.listFiles();
        if (fileTree != null) {
            for (File file : fileTree) {
                if(! file.isFile()){//フォルダ名以外を除くため。
                    folders.add(file.getName());
                }
            }
        }
        // Names sort in plain string order, so "b10" comes before "b9".
        Collections.sort(folders);//並び替え
    }

    @Override
    public void onItemClick(Context context, AdapterView<?> parent, View view, final int position, long id) {
        // The list closes before the confirmation appears, so answering No leaves nothing on
        // screen.
        dialog.dismiss();
        new AlertDialog.Builder(context)
                .setTitle(folders.get(position))
                .setMessage(R.string.warning_load_backup)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the position is passed on. The background task reads the folder
                        // name from the same list.
                        new LoadBackup().execute(position);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    @Override
    public void onPermissionAllowed() {
        showList();
    }

    @Override
    public String getPermission() {
        return Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    private class LoadBackup extends AsyncTask<Integer, Void, Void> {
        private ProgressDialog progressDialog;
        private String folderName;
        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground. setCancelable(false)
            // blocks the back key while the load runs.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.loading_backup));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Integer... params) {
            folderName = folders.get(params[0]);
            Backup.getInstance().load(activity, folderName);
            MyDatabase.getInstance().createTablesIfNotExists();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.dismiss();
            Toast.makeText(activity, "Loaded \n " + folderName, Toast.LENGTH_SHORT).show();
            activity.onResume();//画面更新
        }
    }
}
