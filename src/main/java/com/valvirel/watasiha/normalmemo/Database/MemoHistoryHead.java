/*
 * Stores the current (head) version of each memo's history in memo_history_head, as one row of
 * memo id and version id per memo. MemoHistoryDB creates the row with a memo's first version,
 * moves it on each save or delete of the head, and removes it on clear. create, update, delete and
 * selectIdWithoutOpeningAndClosingDb run on MyDatabase's already open handle, so they belong
 * inside a caller's transaction; selectId opens and closes the handle itself.
 */
package com.valvirel.watasiha.normalmemo.Database;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

public class MemoHistoryHead extends DB {
    @Override
    public String[] getColumns() {
        return columns;
    }
    private final String[] columns;
    @Override
    public ArrayList<Object[]> getInitialValuesSet() {
        return new ArrayList<>();
    }
    private final String table_name;
    @Override
    public String getTable_name() {
        return table_name;
    }
    private static MemoHistoryHead instance;
    static MemoHistoryHead getInstance(){
        if(instance == null) instance = new MemoHistoryHead();
        return instance;
    }
    private MemoHistoryHead(){
        table_name = "memo_history_head";
        columns = new String[]{
                Columns.getMemoId() + " integer",
                Columns.getId()   + " integer"
        };
    }

    public void create(int memoId) {
        // A new head starts at the root version. MemoHistoryDB then updates it to the first real
        // version within the same transaction.
        MyDatabase.getInstance().insert(getTable_name(), new Object[]{memoId, MemoHistoryDB.ROOT_ID});
    }
    void update(final int memoId, final int id){
        ContentValues values = new ContentValues();
        values.put(Columns.getId(), id);
        MyDatabase.getInstance().update(getTable_name(), Columns.getMemoId() + "=" + memoId,values);
    }

    void delete(final int memoId){
        final String sql = "delete from " + getTable_name() + getWhereClause(memoId) + ";";
        MyDatabase.getInstance().executeSQL(sql);
    }

    /**
     * Wraps the lookup in its own open and close, so it must not be called while a transaction
     * holds the shared handle.
     */
    int selectId(final int memoId){
        MyDatabase.getInstance().openDatabase(getDatabase());
        int id = selectIdWithoutOpeningAndClosingDb(memoId);
        MyDatabase.sqLiteDatabase.close();
        return id;
    }

    /**
     * Returns ROOT_ID when the memo has no head row. If several rows exist, the last one read
     * wins.
     */
    int selectIdWithoutOpeningAndClosingDb(int memoId) {
        int id = MemoHistoryDB.ROOT_ID;
        String sql = "select " + Columns.getId() + " from " + getTable_name() + getWhereClause(memoId) + ";";
        Cursor cursor = MyDatabase.sqLiteDatabase.rawQuery(sql, null);
        while(cursor.moveToNext()){
            id = cursor.getInt(0);
        }
        cursor.close();
        return id;
    }

    private String getWhereClause(final int memoId) {
        return " where " + Columns.getMemoId() + "=" + memoId;
    }
}
