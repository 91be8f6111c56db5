/*
 * Keeps the name of the current screen in a one-row current_activity table of tasks.db: seeded
 * with MEMO, overwritten by update, and read back as a string by load.
 */
package com.valvirel.watasiha.normalmemo.Database;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

public class CurrentActivityDB extends DB {
    public final String table_name = "current_activity";

    private final String[] columns = {
            Columns.getCurrent_activity() + Columns.text,
    };

    private static CurrentActivityDB instance;

    private CurrentActivityDB() {
    }

    public static CurrentActivityDB getInstance() {
        if (instance == null) {
            instance = new CurrentActivityDB();
        }
        return instance;
    }

    @Override
    public String getTable_name() {
        return table_name;
    }

    @Override
    String[] getColumns() {
        return columns;
    }

    @Override
    ArrayList<Object[]> getInitialValuesSet() {
        ArrayList<Object[]> values = new ArrayList<>();
        values.add(new Object[]{CurrentActivities.MEMO.toString()});

        return values;
    }

    public void update(CurrentActivities activity) {
        ContentValues values = new ContentValues();
        values.put(Columns.getCurrent_activity(), activity.toString());

        // The stored value is the enum constant's name, for example "MEMO_LIST", in the table's
        // single text column.
        MyDatabase.getInstance().updateValue(getDatabase(),table_name, values);
    }

    /**
     * Runs on the shared MyDatabase.sqLiteDatabase after openDatabase, keeps the first column of
     * the last row read and closes the handle; an empty table gives "".
     */
    public String load() {
        String s = "";

        MyDatabase.getInstance().openDatabase(getDatabase());

        String sql = "select * from " + table_name + " ;";

        Cursor c = MyDatabase.sqLiteDatabase.rawQuery(sql, null);

        while (c.moveToNext()) {
            s = c.getString(0);
        }
        c.close();

        MyDatabase.sqLiteDatabase.close();

        return s;
    }
}
