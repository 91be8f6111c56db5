/*
 * Keeps one undo/redo snapshot in the undoredo table: a single row holding a memo id, its created
 * time and a content string. rewrite overwrites that row, and clear resets it to id -1, time 0 and
 * empty content, the same values used to seed the table. select returns the content only when both
 * the id and the created time match the stored row.
 */
package com.valvirel.watasiha.normalmemo.Database;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

public class UndoRedoDB extends DB{
    private static UndoRedoDB instance;
    private UndoRedoDB(){}
    public static UndoRedoDB getInstance(){
        if(instance == null)
            instance = new UndoRedoDB();
        return instance;
    }

    private final String[] columns = new String[]{
            Columns.getId() + " integer",
            Columns.getCreated_time() + " integer",
            Columns.getContent() + " text"
    };

    @Override
    public String[] getColumns() {
        return columns;
    }

    @Override
    public String getTable_name() {
        return "undoredo";
    }

    @Override
    public ArrayList<Object[]> getInitialValuesSet() {
        ArrayList<Object[]> initialValuesSet = new ArrayList<>();
        // These are the same values clear writes, so a new table and a cleared one look the same.
        Object[] values = {-1, 0, ""};
        initialValuesSet.add(values);
        return initialValuesSet;
    }

    public void clear() {
        rewrite(-1, 0, "");
    }

    /**
     * All three columns are replaced together, so only the most recent snapshot is kept.
     */
    public void rewrite(int id, long createdTime, String content){
        ContentValues values = new ContentValues();
        values.put(Columns.getId(), id);
        values.put(Columns.getCreated_time(), createdTime);
        values.put(Columns.getContent(), content);
        MyDatabase.getInstance().updateValue(getDatabase(), getTable_name(), values);
    }

    /**
     * With the row (5, 1000, "abc"), select(5, 1000) returns "abc", while select(6, 1000) or any
     * mismatch returns "".
     */
    public String select(int id, long createdTime) {
        String content = "";
        String query = "select " + Columns.getContent() + " from undoredo" +
                " where " + Columns.getId() + "=" + id + "" +
                " and " + Columns.getCreated_time() + "=" + createdTime + ";";
        MyDatabase.getInstance().openDatabase(getDatabase());
        Cursor cursor = MyDatabase.sqLiteDatabase.rawQuery(query, null);

        while (cursor.moveToNext()) {
            content = cursor.getString(cursor.getColumnIndex(Columns.getContent()));
        }

        cursor.close();
        MyDatabase.sqLiteDatabase.close();

        return content;
    }
}
