/*
 * Memo-list mode of MainActivity. It is a MemoInf, not an Android Activity itself. loadMemoList()
 * rebuilds the checkable list inside the host's memos view, sets the title and menu, and registers
 * this object as the current mode. setMenu() wires a popup menu that dispatches on item ids to
 * create, sort, check, delete or copy, back up, export, import, tag and other actions. Deleting
 * and copying run in a background task that reloads the list when done. Sorting and paging use
 * static fields on mCheckableListView, which are shared by every list instance.
 */
package com.valvirel.watasiha.normalmemo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.valvirel.watasiha.normalmemo.Database.Backup;
import com.valvirel.watasiha.normalmemo.Database.Columns;
import com.valvirel.watasiha.normalmemo.Database.CurrentActivities;
import com.valvirel.watasiha.normalmemo.Database.MemoDB;
import com.valvirel.watasiha.normalmemo.Database.SearchQueryForMemo;
import com.valvirel.watasiha.normalmemo.Export.ExportDialog;
import com.valvirel.watasiha.normalmemo.Export.ExportTxt;
import com.valvirel.watasiha.normalmemo.Export.ExportZip;
import com.valvirel.watasiha.normalmemo.List.CheckableView;
import com.valvirel.watasiha.normalmemo.List.MemoData;
import com.valvirel.watasiha.normalmemo.List.MemoNoName;
import com.valvirel.watasiha.normalmemo.List.mCheckableListView;
import com.valvirel.watasiha.normalmemo.checkPermission.CheckPermission;
import com.valvirel.watasiha.normalmemo.dialog.LoadBackupDialog;
import com.valvirel.watasiha.normalmemo.dialog.SettingsDialog;

import java.util.ArrayList;

public class MemoListActivity extends MemoInf {
    private mCheckableListView listView;
    /**
     * A single list view is created here and reused; loadMemoList() clears its children rather
     * than replacing it.
     */
    MemoListActivity(MainActivity activity) {
        this.activity = activity;
        listView = new mCheckableListView(activity);
    }
    @Override
    public CurrentActivities getCurrentActivity() {
        return CurrentActivities.MEMO_LIST;
    }
    @Override
    public void setFontSizeMemo() {
        listView.setFontSize();
    }
    /**
     * The list mode has no work to do on pause.
     */
    @Override
    void onPauseAfterLoggingIn() {

    }
    @Override
    public void setMenu () {
        // Each call replaces the menu button's click listener, so loadMemoList() re-points the
        // shared button at this mode.
        activity.findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new popup is inflated on every tap of the menu button.
                final PopupMenu popupMenu = new PopupMenu(activity, view);
                popupMenu.getMenuInflater().inflate(R.menu.menu_memo_list, popupMenu.getMenu());
                popupMenu.show();
                // The listener is attached after show(); item clicks can only arrive later from
                // the user, so this order still works.
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(final MenuItem item) {
                        if (item.getItemId() == R.id.create_a_memo) {
                            loadMemoList();
                            activity.getMemoActivity().createMemo();
                        } else if (item.getItemId() == R.id.operate_checked_items) {
                            if (listView.getCheckedItems().size() > 0) {
                                setMultiOperationMenuVisibility(item, true);
                            } else {
                                setMultiOperationMenuVisibility(item, false);
                                Toast.makeText(activity, R.string.no_items_checked, Toast.LENGTH_SHORT).show();
                            }
                        } else if (item.getItemId() == R.id.delete_checked_items) {
                            // Delete asks first and lists the count and the titles. The task gets
                            // this item's id so that it trashes the memos.
                            AlertDialog dialog = new AlertDialog.Builder(activity)
                                    // TODO message どのように表示
                                    .setTitle(R.string.delete_checked_item).setMessage(getCheckedSheetNames())
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            new operateCheckedItems(item.getItemId()).execute();
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        } else if (item.getItemId() == R.id.copy_checked_items) {
                            // Copy runs at once, without a confirmation step.
                            new operateCheckedItems(item.getItemId()).execute();
                        } else if (item.getItemId() == R.id.sort_by_opened_time) {
                            // Each sort option sets the shared column and then reruns the current
                            // search query so the list reloads in that order.
                            sortBy(Columns.getOpenedTime());
                        } else if (item.getItemId() == R.id.sort_by_updated_time) {
                            sortBy(Columns.getUpdated_time());
                        } else if (item.getItemId() == R.id.sort_by_created_time) {
                            sortBy(Columns.getCreated_time());
                        } else if (item.getItemId() == R.id.sort_by_title) {
                            sortBy(Columns.getTitle());
                        } else if (item.getItemId() == R.id.check_all) {
                            listView.checkAll();
                        } else if (item.getItemId() == R.id.uncheck_all) {
                            listView.uncheckAll();
                        } else if (item.getItemId() == R.id.cloud_backup) {
                            // Switching to cloud backup finishes the host activity, so the user
                            // does not come back to this screen with the back key.
                            activity.startActivity(new Intent(activity, CloudBackupActivity.class));
                            activity.finish();
                        } else if (item.getItemId() == R.id.create_backup) {
                            Backup.getInstance().create(activity);
                        } else if (item.getItemId() == R.id.load_backup) {
                            new LoadBackupDialog(activity);
                        } else if (item.getItemId() == R.id.settings) {
                            new SettingsDialog(activity).show();
                        } else if (item.getItemId() == R.id.tag) {
                            final ArrayList<MemoData> targetMemos = listView.getCheckedMemos();
                            new TagOperatorForSelectedMemo(activity, targetMemos);
                        } else if (item.getItemId() == R.id.export) {
                            export();
                        } else if (item.getItemId() == R.id.inport) {
                            // 古いバージョンでは、インポート前にメモを一つロードしておく
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                // The count check makes sure selectOne is only called when at
                                // least one memo exists.
                                if (MemoDB.getInstance().getCount() > 0) {
                                    int id = MemoDB.getInstance().selectOne();
                                    activity.getMemoActivity().loadMemo(id);
                                }
                            }
                            activity.getMemoActivity().importTxt();
                        } else if (item.getItemId() == R.id.manual) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(R.string.manual_menu)
                                    .setMessage(activity.getString(R.string.manual, Backup.getInstance().getDir(activity)))
                                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        } else if (item.getItemId() == R.id.write_review) {
                            // Opens the store page for this app's own package name through
                            // ACTION_VIEW.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));

                            activity.startActivity(intent);
                        }
                        // Returns true for every click, including ids not matched above, so the
                        // menu treats each one as handled.
                        return true;
                    }
                }); // ポップアップメニューにリスナーを設定
            } // レイアウトがクリック状態変更を受け取った時の処理
        });
    }
    /**
     * Chooses zip export on KitKat and later and plain-text export on older versions. The dialog
     * is then handed to CheckPermission instead of being shown here.
     */
    private void export() {
        ExportDialog exportDialog = new ExportDialog(activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            exportDialog.setExportType(new ExportZip(activity));
        } else {
            exportDialog.setExportType(ExportTxt.getInstance());
        }
        CheckPermission.getInstance().check(activity, exportDialog);
    }
    /**
     * The item must own a submenu; this is only called with operate_checked_items.
     */
    private void setMultiOperationMenuVisibility(MenuItem item, boolean showMultiOperation) {
        item.getSubMenu().findItem(R.id.delete_checked_items).setVisible(showMultiOperation);
        item.getSubMenu().findItem(R.id.copy_checked_items).setVisible(showMultiOperation);
        item.getSubMenu().findItem(R.id.tag).setVisible(showMultiOperation);
    }
    @Override
    public void logIn() {
        loadMemoList();
    }
    @Override
    public void onBackKeyDown() {
        activity.finish();
    }
    /**
     * order_by is static, so the new order applies to every mCheckableListView, not just this one.
     */
    public void sortBy(String order_by) {
        mCheckableListView.order_by = order_by;
        SearchQueryForMemo.getInstance().onOkButtonClicked(activity);
    }
    /**
     * Builds the delete message: the count, a blank line, then one title per line. Example: two
     * checked rows titled A and B give "2\n\nA\nB\n".
     */
    private String getCheckedSheetNames() {
        StringBuilder stringBuilder = new StringBuilder();
        ArrayList<CheckableView> checkedItems = listView.getCheckedItems();
        stringBuilder.append(checkedItems.size());
        stringBuilder.append("\n\n");
        for (CheckableView view : checkedItems) {
            stringBuilder.append(view.getData().getTitle_());
            stringBuilder.append("\n");
        }
        return stringBuilder.toString();
    }
    /**
     * The order of steps matters. The memos view is cleared and the shared offset reset to 0
     * before loadList(). The list and footer views are added only after loading. setMenu() runs
     * before this object becomes the current mode, so the menu button acts on the list.
     */
    public void loadMemoList() {
        activity.getMemoActivity().removeCharacterCounter();
        getMemosView().setBackgroundColor(Color.BLACK);
        // TODO どうもviewを全部再作成し直しているらしい
        getMemosView().removeAllViews();
        listView.setNoNameInf(MemoNoName.getInstance());
        listView.removeAllChildren();
        // offset is static and shared, so it has to be reset each time the list is rebuilt from
        // scratch.
        mCheckableListView.offset = 0;
        listView.loadList();
        getMemosView().addView(listView.getView());
        getMemosView().addView(listView.getFooterView());
        setMemoTitle(activity.getString(R.string.sheet_list));
        listView.setInfo();
        listView.setFontSize();
        setMenu();
        activity.findViewById(R.id.title).clearFocus();
        activity.setMemoInf(this);
    }
    public mCheckableListView getListView() {
        return listView;
    }
    @Override
    void EnableCharacterCounter(boolean enable) {

    }

    /**
     * Deletes or copies every checked memo off the UI thread, showing a modal progress dialog
     * until it is done. resource_id selects the action and the messages.
     */
    private class operateCheckedItems extends AsyncTask<String, Void, Void> {

        private ProgressDialog progressDialog;
        private int resource_id;
        private operateCheckedItems(int resource_id) {
            this.resource_id = resource_id;
        }
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(activity);
            // In this file the task is only built with the copy or delete id, so one of the two
            // strings is always chosen.
            int string_id = 0;
            if (resource_id == R.id.copy_checked_items) {
                string_id = R.string.copying_checked;
            } else if (resource_id == R.id.delete_checked_items) {
                string_id = R.string.deleting_checked;
            }
            progressDialog.setMessage(activity.getString(string_id));
            // Not cancelable, so the user cannot leave while the database loop is running.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        protected Void doInBackground(String... sheetAll) {
            // Delete moves each memo to the trash by id, and copy duplicates it; ids other than
            // these two do nothing.
            for (CheckableView sheet : listView.getCheckedItems()) {
                switch(resource_id) {
                    case R.id.delete_checked_items:
                        MemoDB.getInstance().putInTrashCan(sheet.getData().getId_());
                        break;
                    case R.id.copy_checked_items:
                        MemoDB.getInstance().copy(sheet.getData().getId_());
                        break;
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void void_) {
            // The list is reloaded so that trashed rows disappear and copies appear before the
            // dialog closes.
            listView.loadList();
            progressDialog.dismiss();
            switch(resource_id) {
                case R.id.copy_checked_items:
                    Toast.makeText(activity, R.string.succeed_in_copying, Toast.LENGTH_SHORT).show();
                    break;
                case R.id.delete_checked_items:
                    Toast.makeText(activity, R.string.succeed_in_deleting, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
