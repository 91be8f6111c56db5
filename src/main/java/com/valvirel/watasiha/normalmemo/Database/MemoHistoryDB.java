/*
 * Keeps a branching version history for each memo in the memo_history table. Each row stores a
 * snapshot of title and body plus its parent version, so a memo's versions form a tree under a
 * root row with id 0. The current version is recorded separately through MemoHistoryHead: a new
 * version becomes a child of that head and then replaces it. Reads open and close the shared
 * MyDatabase handle themselves, while create, delete and clear run their work as callbacks inside
 * a MyDatabase transaction. Methods named "WithoutOpening…" expect the caller to have the handle
 * open already.
 */
package com.valvirel.watasiha.normalmemo.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.util.Pair;

import com.valvirel.watasiha.normalmemo.util.Time;

import java.util.ArrayList;
import java.util.List;

public class MemoHistoryDB extends DB{
    /**
     * Id of each memo's root row. The root's own parent is stored as ROOT_ID - 1, and a memo with
     * no head row reads as pointing here.
     */
    static final int ROOT_ID = 0;

    @Override
    public String[] getColumns() {
        return columns;
    }
    /**
     * Column definitions in table order. The Object arrays inserted in getCreatingCallbacks follow
     * this same order.
     */
    private final String[] columns;
    @Override
    public ArrayList<Object[]> getInitialValuesSet() {
        return new ArrayList<>();
    }
    private static MemoHistoryDB instance;
    /**
     * Sets the table name and column list once; getInstance is the only caller.
     */
    private MemoHistoryDB(){
        table_name = "memo_history";
        columns = new String[]{
                Columns.getParentId()  + " integer",
                Columns.getId()        + " integer",
                Columns.getMemoId()    + " integer",
                Columns.getTitle()     + " text",
                Columns.getBody()      + " text",
                Columns.getCreated_time() + " integer",
                Columns.getComment()   + " text"
        };
    }
    public static MemoHistoryDB getInstance(){
        if(instance == null) instance = new MemoHistoryDB();
        return instance;
    }

    /**
     * Tells whether title and body equal the version the head points to. Returns false when no row
     * matches the head id. Both arguments must be non-null because equals is called on them. With
     * the head still at the root row, only an empty title and body match, since the root is stored
     * with "" for both.
     */
    public boolean isSameAsAtHead(int memoId, String title, String body){
        int headId = getInstance().selectHeadId(memoId);
        Pair<String, String> pair = select(memoId, headId);
        if(pair == null) return false;
        if(!title.equals(pair.first)) return false;
        if(!body.equals(pair.second)) return false;
        return true;
    }

    private final String table_name;
    @Override
    public String getTable_name() {
        return table_name;
    }

    /**
     * Lists the direct children of one version: rows of this memo whose parent id equals parentId.
     * Opens and closes the shared handle itself. Each DataForView starts with childCount -1, left
     * for the caller to fill.
     */
    public List<DataForView> selectChildren(final Context context, final int memoId, final int parentId){
        List<DataForView> list = new ArrayList<>();
        // getWhereClause with -1 filters by memo only, so the parent condition is appended with
        // "and".
        String query = "select * from " + getTable_name() + getWhereClause(memoId, -1) + " and  "
                + Columns.getParentId() + "=" + parentId + ";";
        MyDatabase.getInstance().openDatabase(getDatabase());
        Cursor cursor = MyDatabase.sqLiteDatabase.rawQuery(query, null);
        while(cursor.moveToNext()){
            list.add(new DataForView(context,
                    cursor.getInt(cursor.getColumnIndex(Columns.getParentId())),
                    cursor.getInt(cursor.getColumnIndex(Columns.getId())),
                    cursor.getLong(cursor.getColumnIndex(Columns.getCreated_time())),
                    cursor.getString(cursor.getColumnIndex(Columns.getComment()))
            ));
        }
        cursor.close();
        MyDatabase.sqLiteDatabase.close();
        return list;
    }

    /**
     * Same row mapping as selectChildren, but for every version of the memo, root included, in
     * whatever order SQLite returns them.
     */
    public ArrayList<DataForView> selectDataForViews(final Context context, final int memoId) {
        ArrayList<DataForView> list = new ArrayList<>();
        String query = "select * from " + getTable_name() + getWhereClause(memoId, -1) + ";";
        MyDatabase.getInstance().openDatabase(getDatabase());
        Cursor cursor = MyDatabase.sqLiteDatabase.rawQuery(query, null);
        while(cursor.moveToNext()){
            list.add(new DataForView(context,
                    cursor.getInt(cursor.getColumnIndex(Columns.getParentId())),
                    cursor.getInt(cursor.getColumnIndex(Columns.getId())),
                    cursor.getLong(cursor.getColumnIndex(Columns.getCreated_time())),
                    cursor.getString(cursor.getColumnIndex(Columns.getComment()))
                    ));
        }
        cursor.close();
        MyDatabase.sqLiteDatabase.close();
        return list;
    }

    public ArrayList<DataForView> selectDataForViewsOrderByCreatedTime(final Context context, final int memoId){
        ArrayList<DataForView> list = new ArrayList<>();
        // Newest first. The root row is stored one millisecond before the version created with it,
        // so it sorts after that version.
        String query = "select * from " + getTable_name() + getWhereClause(memoId, -1)
                + " order by " + Columns.getCreated_time() + " desc ;";
        MyDatabase.getInstance().openDatabase(getDatabase());
        Cursor cursor = MyDatabase.sqLiteDatabase.rawQuery(query, null);
        while(cursor.moveToNext()){
            list.add(new DataForView(context,
                    cursor.getInt(cursor.getColumnIndex(Columns.getParentId())),
                    cursor.getInt(cursor.getColumnIndex(Columns.getId())),
                    cursor.getLong(cursor.getColumnIndex(Columns.getCreated_time())),
                    cursor.getString(cursor.getColumnIndex(Columns.getComment()))
            ));
        }
        cursor.close();
        MyDatabase.sqLiteDatabase.close();
        return list;
    }

    /**
     * Row data for listing versions: parent and id as stored, the creation time already formatted
     * through Time.format, and the comment. The child count stays -1 until setChildCount is
     * called.
     */
    public static class DataForView{
        private int parentId;
        private int id;
        private String createdTime;
        private String comment;
        private int childCount;

        public DataForView(final Context context,
                           final int parentId,
                           final int id,
                           final long createdTime,
                           final String comment) {
            this.parentId = parentId;
            this.id = id;
            this.createdTime = Time.format(context, createdTime);
            this.comment = comment;
            this.childCount = -1;
        }
        public int getParentId() {
            return parentId;
        }
        public int getId() {
            return id;
        }
        public String getCreatedTime() {
            return createdTime;
        }
        public String getComment() {
            return comment;
        }
        public int getChildCount() {
            return childCount;
        }

        public void setChildCount(final int childCount) {
            this.childCount = childCount;
        }
        @Override
        public String toString(){
            // The root row is shown without a time; every other row shows id, formatted time and
            // comment on separate lines.
            if(MemoHistoryDB.isROOT(id)){
                return getId() + "\n" + getComment();
            }
            return getId()
                    + "\n" + getCreatedTime()
                    + "\n" + getComment();
        }
    }

    /**
     * Returns (title, body) of one version of a memo, or null when no row matches. If several rows
     * share the id, the last one read wins.
     */
    public Pair<String, String> select(int memoId, int id) {
        String query = "select * from " + getTable_name() + getWhereClause(memoId, id) + ";";
        MyDatabase.getInstance().openDatabase(getDatabase());
        Pair<String, String> data = null;
        Cursor cursor = MyDatabase.sqLiteDatabase.rawQuery(query, null);
        while(cursor.moveToNext()){
            data = new Pair<>(
                    cursor.getString(cursor.getColumnIndex(Columns.getTitle())),
                    cursor.getString(cursor.getColumnIndex(Columns.getBody())));
        }
        cursor.close();
        MyDatabase.sqLiteDatabase.close();
        return data;
    }


    /////////////////////////////////////////////////////////
    //分岐構造
    /////////////////////////////////////////////////////////

    public int selectHeadId(final int memoId) {
        // MemoHistoryHead opens and closes the shared handle for this read. It returns ROOT_ID
        // when the memo has no head row.
        return MemoHistoryHead.getInstance().selectId(memoId);
    }

    /**
     * Builds the callbacks first, then runs them in one transaction. Returns false if any step
     * threw, and then nothing is kept.
     */
    boolean create(int memoId, final String title, final String body, final String comment) {
        return MyDatabase.getInstance()
                .executeSQLWithTransaction(getDatabase(), getCreatingCallbacks(memoId, title, body, comment));
    }

    /*@return トランザクションに追加する callbacks*/
    public ArrayList<MyDatabase.Callback> getCreatingCallbacks(final int memoId, final String title, final String body, final String comment){
        final int count = count(memoId);
        final int id = selectMaxId(memoId) + 1;

        ArrayList<MyDatabase.Callback> list = new ArrayList<>();
        final long createdTime = System.currentTimeMillis();
        final int parentId;
        // No rows yet means no root or head row either. Both are created first, and the new
        // version hangs under the root.
        if(count == 0){
            parentId = ROOT_ID;
            list.add(new MyDatabase.Callback() {
                @Override
                public void execute() {
                    MemoHistoryHead.getInstance().create(memoId);
                    // Root row: parent ROOT_ID - 1, empty title and body, and a time one
                    // millisecond before the new version's. The head created just above points at
                    // ROOT_ID until the next callback moves it.
                    MyDatabase.getInstance().insert(getTable_name(),
                            new Object[]{ROOT_ID - 1, ROOT_ID, memoId, "", "", createdTime-1, "root"});
                }
            });
        }else{
            // Otherwise the new version branches from whatever version is current.
            parentId = getInstance().selectHeadId(memoId);
        }
        list.add(new MyDatabase.Callback(){
            @Override
            public void execute() {
                MyDatabase.getInstance().insert(getTable_name(),
                        new Object[]{parentId, id, memoId, title, body, createdTime, comment});
                // Moving the head makes the next save a child of this version.
                updateHead(memoId, id);
            }
        });
        return list;
    }

    /*********************************************/
    //削除
    /*********************************************/
    /*@call memo_history および memo_history_head の削除
     * @return 削除したかどうか*/
    boolean delete(final int memoId, final int historyId) {
        // The root row can't be deleted; returns false without touching the database.
        if(isROOT(historyId)) return false;
        MyDatabase.Callback callback = new MyDatabase.Callback() {
            @Override
            public void execute() {
                //履歴を削除して、横につなぎ合わせる
                final int parentIdOfTarget = selectParentId(memoId, historyId);
                // Splices the version out of the tree: its children are re-parented to its own
                // parent before its row is deleted. For example, with 0→1→2 and 1→3, deleting 1
                // leaves 2 and 3 directly under 0. selectParentId reads through the handle the
                // transaction opened.
                ContentValues values = new ContentValues();
                values.put(Columns.getParentId(), parentIdOfTarget);
                MyDatabase.getInstance().update(getTable_name(),
                        Columns.getMemoId() + "=" + memoId + " and " + Columns.getParentId() + "=" + historyId
                        ,values);
                final String sql = "delete from " + getTable_name() + getWhereClause(memoId, historyId) + ";";
                MyDatabase.getInstance().executeSQL(sql);

                // If the head pointed at the deleted version, it moves to that version's parent,
                // so the head does not name a removed row.
                if(MemoHistoryHead.getInstance().selectIdWithoutOpeningAndClosingDb(memoId) == historyId){
                    updateHead(memoId, parentIdOfTarget);
                }
            }
        };
        // An exception inside the callback is swallowed by executeSQLWithTransaction. It then
        // returns false and none of the changes are kept.
        return MyDatabase.getInstance().executeSQLWithTransaction(getDatabase(), callback);
    }

    /**
     * @return historyId の memo_history の parentId を返す
     * */
    private int selectParentId(int memoId, final int historyId) {
        String query = "select " + Columns.getParentId() + " from " + getTable_name() + getWhereClause(memoId, historyId) + ";";
        Cursor cursor = MyDatabase.sqLiteDatabase.rawQuery(query, null);
        int parentId = Integer.MAX_VALUE;
        while(cursor.moveToNext()){
            parentId = cursor.getInt(0);
        }
        cursor.close();
        return parentId;
    }

    /*@call memo_history および memo_history_head のクリア*/
    boolean clear(int memoId) {
        MyDatabase.Callback callback = getClearCallback(memoId);
        return MyDatabase.getInstance().executeSQLWithTransaction(getDatabase(), callback);
    }

    private MyDatabase.Callback getClearCallback(final int memoId) {
        return new MyDatabase.Callback() {
            @Override
            public void execute() {
                clearWithoutOpeningDb(memoId);
            }
        };
    }

    /**
     * Runs on the caller's open handle, so it can be part of a larger transaction. Deletes all
     * versions of the memo, root included, and then the head row.
     */
    void clearWithoutOpeningDb(final int memoId) {
        final String sql = "delete from " + getTable_name() + getWhereClause(memoId, -1) + ";";
        MyDatabase.getInstance().executeSQL(sql);
        MemoHistoryHead.getInstance().delete(memoId);
    }

    /**
     * Opens and closes the database itself through updateValue. Matches on both memo id and
     * version id.
     */
    public void updateComment(final int memoId, final int historyId, final String comment){
        ContentValues values = new ContentValues();
        values.put(Columns.getComment(), comment);
        MyDatabase.getInstance().updateValue(getDatabase(), getTable_name(),
                Columns.getMemoId() + "=" + memoId + " and " + Columns.getId() + "=" + historyId, values);
    }

    /**
     * Logs every column of every row in the table, for all memos, at error level.
     */
    public void test() {
        MyDatabase.getInstance().openDatabase(getDatabase());
        Cursor cursor = MyDatabase.sqLiteDatabase.rawQuery("select * from memo_history ;", null);
        while(cursor.moveToNext()){
            Log.e("test", "parentId = " + cursor.getInt(cursor.getColumnIndex(Columns.getParentId())));
            Log.e("test", "id = " + cursor.getInt(cursor.getColumnIndex(Columns.getId())));
            Log.e("test", "memoId = " + cursor.getInt(cursor.getColumnIndex(Columns.getMemoId())));
            Log.e("test", "title = " + cursor.getString(cursor.getColumnIndex(Columns.getTitle())));
            Log.e("test", "body = " + cursor.getString(cursor.getColumnIndex(Columns.getBody())));
            Log.e("test", "created_time = " + cursor.getLong(cursor.getColumnIndex(Columns.getCreated_time())));
            Log.e("test", "comment = " + cursor.getString(cursor.getColumnIndex(Columns.getComment())));
            Log.e("test", "//////////////////////////////////////");
        }
        cursor.close();
        MyDatabase.sqLiteDatabase.close();
    }

    /**
     * Builds the WHERE clause for this table. The memo id is always included; the version id is
     * added only when historyId is 0 or more. Passing -1 therefore selects all versions of the
     * memo, e.g. (3, -1) filters on memo 3 only, while (3, 5) also requires id 5.
     */
    private String getWhereClause(final int memoId, final int historyId) {
        ContentValues values = new ContentValues();
        values.put(Columns.getMemoId(), memoId);
        if(historyId >= 0) values.put(Columns.getId(), historyId);
        return MyDatabase.getInstance().getWhereClause(values, "and");
    }

    /**
     * Row count for the memo, root included. 0 means no history yet, which drives the
     * root-creation branch in getCreatingCallbacks.
     */
    private int count(final int memoId){
        final String sql = "select count(*) from " + getTable_name() + getWhereClause(memoId, -1) + ";";
        MyDatabase.getInstance().openDatabase(getDatabase());
        Cursor cursor = MyDatabase.sqLiteDatabase.rawQuery(sql, null);
        int count = 0;
        while(cursor.moveToNext()){
            count = cursor.getInt(0);
        }
        cursor.close();
        MyDatabase.sqLiteDatabase.close();
        return count;
    }

    /**
     * Highest version id stored for the memo. The next id is assigned from it.
     */
    private int selectMaxId(int memoId) {
        final String sql = "select max(" + Columns.getId() + ") from " + getTable_name() + getWhereClause(memoId, -1) + ";";
        MyDatabase.getInstance().openDatabase(getDatabase());
        Cursor cursor = MyDatabase.sqLiteDatabase.rawQuery(sql, null);
        int id = 0;
        while(cursor.moveToNext()){
            id = cursor.getInt(0);
        }
        cursor.close();
        MyDatabase.sqLiteDatabase.close();
        return id;
    }

    private void updateHead(final int memoId, final int headId) {
        MemoHistoryHead.getInstance().update(memoId, headId);
    }

    public static boolean isROOT(int id) {
        if(id == ROOT_ID) return true;
        else return false;
    }
}
