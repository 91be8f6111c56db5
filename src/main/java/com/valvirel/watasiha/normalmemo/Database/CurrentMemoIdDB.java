/*
 * Keeps the current memo id in a one-row current_memo_id table of tasks.db, seeded with 0, set by
 * update and read by getId.
 */
package com.valvirel.watasiha.normalmemo.Database;

import android.database.Cursor;

import java.util.ArrayList;

public class CurrentMemoIdDB extends DB {
    private final String table_name = "current_memo_id";

    private final String[] columns = {
            Columns.getId() + Columns.integer,
    };

    private static CurrentMemoIdDB instance;

    private CurrentMemoIdDB() {
    }

    public static CurrentMemoIdDB getInstance() {
        if (instance == null) {
            instance = new CurrentMemoIdDB();
        }
        return instance;
    }

    @Override
    String getTable_name() {
        return table_name;
    }

    @Override
    String[] getColumns() {
        return columns;
    }

    @Override
    ArrayList<Object[]> getInitialValuesSet() {
        ArrayList<Object[]> values = new ArrayList<>();

        values.add(new Object[]{0});

        return values;
    }

    public void update(int id) {
        MyDatabase.getInstance().updateValue(getDatabase(),table_name, Columns.getId(), id);
    }

    /**
     * Returns the first column of the last row read, or 0 if the table is empty, which equals the
     * seed value, so the two cases look alike.
     */
    public int getId() {
        int id = 0;

        // The query runs on the shared MyDatabase.sqLiteDatabase after this call, and that handle
        // is closed before returning.
        MyDatabase.getInstance().openDatabase(getDatabase());

        String sql = "select * from " + table_name + " ;";

        Cursor c = MyDatabase.sqLiteDatabase.rawQuery(sql, null);

        while (c.moveToNext()) {
            id = c.getInt(0);
        }
        c.close();

        MyDatabase.sqLiteDatabase.close();

        return id;
    }
}
