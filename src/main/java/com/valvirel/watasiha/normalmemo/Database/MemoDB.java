/*
 * Stores memos in the "memos" SQLite table through one shared instance, with MyDatabase doing the
 * reads and writes against its static sqLiteDatabase. Most query methods open that database, read
 * through a Cursor and then close it. The ...WithoutOpeningDb variants use the connection as it
 * stands, so they can run inside callbacks passed to executeSQLWithTransaction. Timestamps double
 * as flags: a nonzero pin time lifts a memo to the top of lists, and a nonzero deleted time puts
 * it in the trash. Deleting or copying a memo also detaches or reattaches its tags in TagDatabase,
 * and history loading goes through MemoHistoryDB and MemoHistoryHead.
 */
package com.valvirel.watasiha.normalmemo.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.valvirel.watasiha.normalmemo.List.MemoData;
import com.valvirel.watasiha.normalmemo.List.mCheckableListView;
import com.valvirel.watasiha.normalmemo.tag.TagDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class MemoDB extends DB {

    /**
     * Created lazily on the first getInstance call and shared by every later caller.
     */
    private static MemoDB instance = null;

    private final String table_name = "memos";
    /**
     * Column definitions in table order; getInitialRecord and the array built in copy fill values
     * by position, so reordering here means reordering those arrays too.
     */
    private final String columns[] = {
            Columns.getId() + " integer",
            Columns.getTitle() + " text",
            Columns.getBody() + " text",
            Columns.getColor() + " text",
            Columns.getCreated_time() + " integer",
            Columns.getUpdated_time() + " integer",
            Columns.getPin() + " integer",
            Columns.getOpenedTime() + " integer",
            Columns.getDeletedTime() + " integer"};

    private MemoDB(){
    }

    public static MemoDB getInstance(){
        if(instance == null){
            instance = new MemoDB();
        }
        return instance;
    }

    @Override
    public String[] getColumns() {
        return columns;
    }

    @Override
    public String getTable_name() {
        return table_name;
    }

    @Override
    public ArrayList<Object[]> getInitialValuesSet() {
        ArrayList<Object[]> values_set = new ArrayList<Object[]>();
        // Seeds the table with one blank memo whose id is 0.
        values_set.add(getInitialRecord(0));
        return values_set;
    }

    /**
     * Writes only the fields that differ from the stored row, and bumps updated_time only when at
     * least one of them changed. If no row has this id, a new blank row is created and the id is
     * replaced by its id. For example, with id 7 missing and max id 12, row 13 is created and
     * updated instead.
     */
    public void update(int id, String title, String body){
        MemoData memo_data = selectData(id);

        if (memo_data == null){
            id = create();
            memo_data = selectData(id);
        }
        ContentValues values = new ContentValues();
        boolean need_update = false;

        if (!memo_data.getTitle_().equals(title)) {
            values.put(Columns.getTitle(), title);
            need_update = true;
        }

        if (!memo_data.getBody_().equals(body)) {
            values.put(Columns.getBody(), body);
            need_update = true;
        }

        if (need_update) {
            values.put(Columns.getUpdated_time(), System.currentTimeMillis());
            MyDatabase.getInstance().updateValue(getDatabase(), getTable_name(), id, values);
        }
    }

    /**
     * Same logic as update, but it never opens or closes the database itself, so
     * MyDatabase.sqLiteDatabase must already be open; getLoadingHistoryCallback relies on this to
     * run it inside a transaction.
     */
    public void updateWithoutOpeningDb(int id, String title, String body){
        MemoData memo_data = selectDataWithoutOpeningDB(id);

        if (memo_data == null){
            id = createWithoutOpeningDb();
            memo_data = selectDataWithoutOpeningDB(id);
        }
        ContentValues values = new ContentValues();
        boolean need_update = false;

        if (!memo_data.getTitle_().equals(title)) {
            values.put(Columns.getTitle(), title);
            need_update = true;
        }

        if (!memo_data.getBody_().equals(body)) {
            values.put(Columns.getBody(), body);
            need_update = true;
        }

        if (need_update) {
            values.put(Columns.getUpdated_time(), System.currentTimeMillis());
            MyDatabase.getInstance().updateValue(getTable_name(), id, values);
        }
    }

    /**
     * Stamps only the opened time and leaves updated_time alone, so viewing a memo does not count
     * as editing it.
     */
    public void updateOpenedTime(int id){
        ContentValues values = new ContentValues();
        values.put(Columns.getOpenedTime(), System.currentTimeMillis());
        MyDatabase.getInstance().updateValue(getDatabase(), getTable_name(), id, values);
    }

    /**
     * Returns null when no row has this id; if several matched, the last one read would win.
     */
    public MemoData selectData(int id){
        MemoData memo_data = null;

        String sql = "select * from " + getTable_name() + " where " + Columns.getId() + "=" + id + ";";

        MyDatabase.getInstance().openDatabase(getDatabase());
        Cursor cursor = MyDatabase.sqLiteDatabase.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            memo_data = new MemoData(
                    id,
                    cursor.getString(cursor.getColumnIndex(Columns.getTitle())),
                    cursor.getString(cursor.getColumnIndex(Columns.getBody())),
                    cursor.getLong(cursor.getColumnIndex(Columns.getCreated_time())),
                    cursor.getLong(cursor.getColumnIndex(Columns.getUpdated_time())),
                    cursor.getLong(cursor.getColumnIndex(Columns.getPin()))
            );
        }
        cursor.close();
        // The shared static connection is closed here, so calling this from inside a transaction
        // callback would close the database under that callback.
        MyDatabase.sqLiteDatabase.close();

        return memo_data;
    }

    /**
     * Reads through MyDatabase.sqLiteDatabase without opening or closing it; the caller must
     * already have it open.
     */
    public MemoData selectDataWithoutOpeningDB(int id){
        MemoData memo_data = null;

        String sql = "select * from " + getTable_name() + " where " + Columns.getId() + "=" + id + ";";

        Cursor cursor = MyDatabase.sqLiteDatabase.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            memo_data = new MemoData(
                    id,
                    cursor.getString(cursor.getColumnIndex(Columns.getTitle())),
                    cursor.getString(cursor.getColumnIndex(Columns.getBody())),
                    cursor.getLong(cursor.getColumnIndex(Columns.getCreated_time())),
                    cursor.getLong(cursor.getColumnIndex(Columns.getUpdated_time())),
                    cursor.getLong(cursor.getColumnIndex(Columns.getPin()))
            );
        }
        cursor.close();

        return memo_data;
    }

    /**
     * New ids are the current max id plus one, e.g. max 4 gives a new row 5, which is also
     * returned.
     */
    public int create(){
        int max_id = MyDatabase.getInstance().getMaxId(getDatabase(), getTable_name());
        MyDatabase.getInstance().insert(getDatabase(), getTable_name(), getInitialRecord(max_id + 1));
        return max_id + 1;
    }

    public int createWithoutOpeningDb(){
        int max_id = MyDatabase.getInstance().getMaxId(getTable_name());
        MyDatabase.getInstance().insert(getTable_name(), getInitialRecord(max_id + 1));
        return max_id + 1;
    }

    private Object[] getInitialRecord(int id){
        long now = System.currentTimeMillis();
        // Values follow the columns order: id, empty title and body, the default color string,
        // created and updated set to now, pin 0 (unpinned), opened time, and deleted time 0 (not
        // in the trash).
        return new Object[]{id,"","","238,238,238", now, now, 0, System.currentTimeMillis(), 0};
    }

    /**
     * Hard delete. Tags are detached first, outside the transaction, because this needs the memo's
     * MemoData, which selectData can only return while the row still exists.
     */
    public void delete(final int id){
        // タグテーブルからのデータ削除
        MemoData memoData = MemoDB.getInstance().selectData(id);
        ArrayList<Integer> tagIds = TagDatabase.getInstance().getIdList(memoData);
        for(Integer tagId : tagIds){
            TagDatabase.getInstance().detach(tagId, memoData);
        }

        // The memo row and its history are removed in one callback passed to
        // executeSQLWithTransaction, so they are applied together. The history call is the
        // WithoutOpeningDb variant, so it works on the connection the transaction is using.
        MyDatabase.Callback callback = new MyDatabase.Callback() {
            @Override
            public void execute() {
                // メモDBからのデータ削除
                String sql = "delete from " + getTable_name() + " where " + Columns.getId() + "=" + id + ";";
                MyDatabase.getInstance().executeSQL(sql);

                // 履歴DBのからのデータ削除
                MemoHistoryDB.getInstance().clearWithoutOpeningDb(id);
            }
        };
        MyDatabase.getInstance().executeSQLWithTransaction(getDatabase(), callback);
    }

    /**
     * Inserts a duplicate with id max+1 and " copy" appended to the title. The color is reset to
     * the default, both timestamps are set to now, and pin, opened and deleted times are cleared.
     * For example, memo 3 "Shopping" with max id 9 becomes row 10 "Shopping copy".
     */
    public void copy(int id){
        int max_id = MyDatabase.getInstance().getMaxId(getDatabase(), getTable_name());

        long now = System.currentTimeMillis();
        MemoData memo_data = MemoDB.getInstance().selectData(id);
        MyDatabase.getInstance().insert(getDatabase(), getTable_name(), new Object[]{ max_id + 1, memo_data.getTitle_() + " copy", memo_data.getBody_(),"238,238,238", now, now, 0, 0, 0 });

        // TagDatabaseにもコピーしたデータを反映
        ArrayList<Integer> tagIds = TagDatabase.getInstance().getIdList(memo_data);
        // Read back after the insert so the new row has a MemoData to attach the original's tags
        // to.
        MemoData copied_memo_data = MemoDB.getInstance().selectData(max_id + 1);
        for(Integer tag_id : tagIds){
            TagDatabase.getInstance().attach(tag_id, copied_memo_data);
        }
    }

    /**
     * Logs id, title and both timestamps of every row at error level under the tag "test".
     */
    public void test(){
        MyDatabase.getInstance().openDatabase(getDatabase());
        Cursor cursor = MyDatabase.sqLiteDatabase.rawQuery("select * from " + getTable_name() + " ;", null);
        while (cursor.moveToNext()) {
            Log.e("test", "id = " + cursor.getInt(cursor.getColumnIndex(Columns.getId())));
            Log.e("test", "name = " + cursor.getString(cursor.getColumnIndex(Columns.getTitle())));
            Log.e("test", "created_time = " + cursor.getLong(cursor.getColumnIndex(Columns.getCreated_time())));
            Log.e("test", "updated_time = " + cursor.getLong(cursor.getColumnIndex(Columns.getUpdated_time())));
        }
        cursor.close();
        MyDatabase.sqLiteDatabase.close();
    }

    /**
     * Changes only the title and, unlike update, does not touch updated_time.
     */
    public void rename(int id, String name){
        // DBのデータを変更
        ContentValues values = new ContentValues();
        values.put(Columns.getTitle(), name);
        MyDatabase.getInstance().updateValue(getDatabase(), getTable_name(), Columns.getId() + "=" + id , values);
    }

    /**
     * The pin column stores the time the memo was pinned; since getQuery sorts by pin descending
     * first, the most recently pinned memo lists at the top.
     */
    public long addPin(int id) {
        long time = System.currentTimeMillis();
        setPin(id, time);

        return time;
    }

    public long removePin(int id) {
        // A pin value of 0 marks the memo as unpinned and sorts it below every pinned one.
        long time = 0;
        setPin(id, time);

        return time;
    }

    private void setPin(int id, long time) {
        ContentValues values = new ContentValues();
        values.put(Columns.getPin(), time);
        MyDatabase.getInstance().updateValue(getDatabase(), getTable_name(), Columns.getId() + "=" + id, values);
    }

    /**
     * Returns one page of memos in list order. The body is cut to a short prefix by SQLite substr
     * and read back under the alias shortenBody, so each MemoData here holds that prefix instead
     * of the full body.
     */
    public List<MemoData> select(String orderBy, int limit, int offset){
        List<MemoData> memoDatas = new LinkedList<MemoData>();

        String sql_columns = Columns.getId() + "," + Columns.getTitle() + "," + "substr("+Columns.getBody()+ ",0,30) as "+ "shortenBody, " + Columns.getCreated_time() + "," + Columns.getUpdated_time() + ","  + Columns.getPin();
        String sql = getQuery(sql_columns, orderBy) + " limit " + limit + " offset " + offset + ";";

        MyDatabase.getInstance().openDatabase(getDatabase());
        Cursor cursor = MyDatabase.sqLiteDatabase.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex(Columns.getId()));
            MemoData memo_data = new MemoData(
                    id,
                    cursor.getString(cursor.getColumnIndex(Columns.getTitle())),
                    cursor.getString(cursor.getColumnIndex("shortenBody")),
                    cursor.getLong(cursor.getColumnIndex(Columns.getCreated_time())),
                    cursor.getLong(cursor.getColumnIndex(Columns.getUpdated_time())),
                    cursor.getLong(cursor.getColumnIndex(Columns.getPin()))
            );

            memoDatas.add(memo_data);
        }
        cursor.close();
        MyDatabase.sqLiteDatabase.close();

        return memoDatas;
    }

    /**
     * Returns only the ids, with the same filter and ordering as the paged select, in list order.
     */
    public ArrayList<Integer> select(String orderBy){
        ArrayList<Integer> ids = new ArrayList<Integer>();

        String sql = getQuery(Columns.getId(), orderBy) + ";";

        MyDatabase.getInstance().openDatabase(getDatabase());
        Cursor cursor = MyDatabase.sqLiteDatabase.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            ids.add(cursor.getInt(0));
        }
        cursor.close();
        MyDatabase.sqLiteDatabase.close();

        return ids;
    }

    /**
     * Returns the id of whichever row SQLite gives first, or 0 when the table is empty. Trashed
     * memos are not excluded.
     */
    public int selectOne(){
        String sql = "select id from " + getTable_name() + " limit 1;";

        MyDatabase.getInstance().openDatabase(getDatabase());
        Cursor cursor = MyDatabase.sqLiteDatabase.rawQuery(sql, null);
        int id = 0;
        while (cursor.moveToNext()) {
            id = cursor.getInt(0);
        }
        cursor.close();
        MyDatabase.sqLiteDatabase.close();

        return id;
    }

    /**
     * The where clause from SearchQueryForMemo is pasted in as is, so it must be either empty or
     * text that fits between the table name and " order by". Pinned memos sort first, then rows
     * are ordered by the given column, newest or largest first.
     */
    private String getQuery(String columns, String orderBy){
        return "select " + columns + " from memos" +
        SearchQueryForMemo.getInstance().getWhereClause() +
        " order by " + Columns.getPin() + " desc, " + orderBy + " desc";
    }

    public int getCount(){
        // Uses the same where clause as the list queries, so the count matches what they can page
        // through; the order by part comes with getQuery and has no effect on a count.
        String sql = getQuery("count(" + Columns.getId() + ")", mCheckableListView.order_by) + ";";

        MyDatabase.getInstance().openDatabase(getDatabase());
        Cursor cursor = MyDatabase.sqLiteDatabase.rawQuery(sql, null);
        int count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        MyDatabase.sqLiteDatabase.close();

        return count;
    }

    /**
     * The history entry at index_ is looked up before the current text is saved, so index_ refers
     * to the history as it stood before this call. The save and the load run in one transaction
     * only if that entry exists; otherwise nothing is saved and false is returned.
     */
    public boolean createHistoryThenLoadHistory(final int id, final int index_, String title, String body, String comment){
        /* CreateHistory */
        ArrayList<MyDatabase.Callback> callbacks = MemoHistoryDB.getInstance().getCreatingCallbacks(id, title, body, comment);

        /* LoadHistory */
        Pair<String, String> title_body = MemoHistoryDB.getInstance().select(id, index_);
        if(title_body != null){
            callbacks.add(getLoadingHistoryCallback(id, index_, title_body));
            return MyDatabase.getInstance().executeSQLWithTransaction(getDatabase(), callbacks);
        }
        return false;
    }

    /**
     * Returns false without touching the memo when no history entry exists for id and index_.
     */
    public boolean loadHistory(final int id, final int index_){
        Pair<String, String> title_body = MemoHistoryDB.getInstance().select(id, index_);

        if(title_body != null){
            return MyDatabase.getInstance().executeSQLWithTransaction(getDatabase(), getLoadingHistoryCallback(id, index_, title_body));
        }
        return false;
    }

    /**
     * Uses updateWithoutOpeningDb because update reaches selectData, which closes
     * MyDatabase.sqLiteDatabase in the middle of the transaction callback. The memo text and the
     * history head position are updated in the same callback.
     */
    private MyDatabase.Callback getLoadingHistoryCallback(final int id, final int index_, final Pair<String, String> title_body){
        return new MyDatabase.Callback() {
            @Override
            public void execute() {
                // 履歴の内容でメモを更新
                MemoDB.getInstance().updateWithoutOpeningDb(id, title_body.first, title_body.second);

                // 履歴の現在位置をUpdate
                MemoHistoryHead.getInstance().update(id, index_);
            }
        };
    }

    public boolean createHistory(int id, String title, String body, String comment){
        return MemoHistoryDB.getInstance().create(id, title, body, comment);
    }

    public void deleteHistory(int id, int index_){
        MemoHistoryDB.getInstance().delete(id, index_);
    }

    public void clearHistory(int id){
        MemoHistoryDB.getInstance().clear(id);
    }

    /**
     * Soft delete: stamps the deleted time so the memo shows in the trash while its row and tags
     * stay in place.
     */
    public void putInTrashCan(int id) {
        Set<Integer> idSet = new HashSet<>();
        idSet.add(id);
        putInTrashCan(idSet);
    }

    public void putInTrashCan(Set<Integer> idSet) {
        long deletedTime = System.currentTimeMillis();
        updateDeletedTime(idSet, deletedTime);
    }

    public void deleteAll() {
        // Always fetches the first 50 trashed memos at offset 0, because each pass hard-deletes
        // them and the next page moves up. The loop stops once a fetch returns no rows.
        for (List<MemoData> memoDatas = selectDeleted(50, 0); memoDatas.size() > 0; memoDatas = selectDeleted(50, 0)) {
            for (MemoData memoData : memoDatas) {
                delete(memoData.getId());
            }
        }
    }

    public void restore(int memoId) {
        Set<Integer> idSet = new HashSet<>();
        idSet.add(memoId);
        restore(idSet);
    }

    /**
     * A deleted time of 0 takes the memos out of the trash, since selectDeleted and
     * selectNumOfDeleted only count values above 0.
     */
    public void restore(Set<Integer> idSet) {
        long deletedTime = 0;
        updateDeletedTime(idSet, deletedTime);
    }

    public void restoreAll() {
        // Passes the deleted-time column and 0 to MyDatabase.updateValue without any id or where
        // clause.
        MyDatabase.getInstance().updateValue(getDatabase(), getTable_name(), Columns.getDeletedTime(), 0);
    }

    private void updateDeletedTime(Set<Integer> idSet, long deletedTime) {
        ContentValues values = new ContentValues();
        values.put(Columns.getDeletedTime(), deletedTime);
        MyDatabase.getInstance().updateValue(getDatabase(), getTable_name(), toWhereClause(idSet), values);
    }

    /**
     * With ids 3 and 8 this yields the id column followed by "IN (3,8) ". The order of the ids
     * follows the HashSet and does not affect the match.
     */
    private String toWhereClause(Set<Integer> idSet) {
        return Columns.getId() + " IN (" + TextUtils.join(",", idSet) + ") ";
    }

    // TODO SELECT部分を共通化したい
    public List<MemoData> selectDeleted(int limit, int offset){
        List<MemoData> memoDatas = new LinkedList<MemoData>();
        String sql_columns = Columns.getId() + "," + Columns.getTitle() + "," + "substr("+Columns.getBody()+ ",0,30) as "+ "shortenBody, " + Columns.getCreated_time() + "," + Columns.getUpdated_time() + ","  + Columns.getPin();

        String sql = "select " + sql_columns + " from " + getTable_name() + " where ";
        sql += Columns.getDeletedTime() + " > 0 ";
        sql += " order by " + Columns.getDeletedTime() + " desc ";
        sql += " limit " + limit + " offset " + offset + ";";

        MyDatabase.getInstance().openDatabase(getDatabase());
        Cursor cursor = MyDatabase.sqLiteDatabase.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex(Columns.getId()));
            MemoData memo_data = new MemoData(
                    id,
                    cursor.getString(cursor.getColumnIndex(Columns.getTitle())),
                    cursor.getString(cursor.getColumnIndex("shortenBody")),
                    cursor.getLong(cursor.getColumnIndex(Columns.getCreated_time())),
                    cursor.getLong(cursor.getColumnIndex(Columns.getUpdated_time())),
                    cursor.getLong(cursor.getColumnIndex(Columns.getPin()))
            );

            memoDatas.add(memo_data);
        }
        cursor.close();
        MyDatabase.sqLiteDatabase.close();

        return memoDatas;
    }

    /**
     * Counts every trashed memo, regardless of the current search filter.
     */
    public int selectNumOfDeleted() {
        String sql = "select count(*) from " + getTable_name();
        sql += " where " + Columns.getDeletedTime() + " > 0 ;";

        MyDatabase.getInstance().openDatabase(getDatabase());
        Cursor cursor = MyDatabase.sqLiteDatabase.rawQuery(sql, null);

        int num = 0;
        while (cursor.moveToNext()) {
            num = cursor.getInt(0);
        }
        cursor.close();
        MyDatabase.sqLiteDatabase.close();

        return num;
    }
}
