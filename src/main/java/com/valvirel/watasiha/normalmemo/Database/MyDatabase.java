/*
 * Wraps SQLite access for the app's tables behind a singleton and one static SQLiteDatabase handle
 * that every caller shares. Methods that take a database file name open that file under path, do
 * their work and close the handle. The others run on whatever handle is open at the time, which
 * lets table classes combine them inside the transaction opened by executeSQLWithTransaction.
 * setPath must run before anything opens a file, since every file is resolved against it.
 * createTablesIfNotExists creates the listed tables and adds columns that older files lack.
 */
package com.valvirel.watasiha.normalmemo.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valvirel.watasiha.normalmemo.tag.TagDatabase;

import java.util.ArrayList;

public class MyDatabase {

    /**
     * Unit of work run inside executeSQLWithTransaction. It must use the open handle and not close
     * it.
     */
    interface Callback{void execute();}

    private MyDatabase(){}
    private static MyDatabase instance;
    public static MyDatabase getInstance(){
        if(instance == null) instance = new MyDatabase();
        return instance;
    }

    //createTablesIfNotExists でテーブルを作成する DB
    private DB[] dbs = new DB[]{
            CurrentActivityDB.getInstance(),
            CurrentMemoIdDB.getInstance(),
            MemoDB.getInstance(),
            SettingsDB.getInstance(),
            UndoRedoDB.getInstance(),
            MemoHistoryHead.getInstance(),
            MemoHistoryDB.getInstance(),
    };

    /**
     * The single handle used everywhere. Each open replaces it, so a nested open and close leaves
     * an outer caller holding a closed handle.
     */
    public static SQLiteDatabase sqLiteDatabase;
    /**
     * Directory holding the database files, taken from the app's files directory.
     */
    static String path;
    public static final String tasks = "tasks.db";
    public static void setPath(Context context){
        path = context.getFilesDir().getPath();
    }

    /**
     * Runs on the open handle. The values go in as bind arguments of execSQL, in the order given.
     */
    public void insert(final String table_name, Object[] objects){
        String sql = "insert into " + table_name + " " + mQuery.makeValuesQuestion(objects.length);
        sqLiteDatabase.execSQL(sql, objects);
    }

    /**
     * Same as insert, but opens and closes the named database around the statement.
     */
    public void insert(String path, final String table_name, Object[] objects){
        openDatabase(path);
        String sql = "insert into " + table_name + " " + mQuery.makeValuesQuestion(objects.length);
        sqLiteDatabase.execSQL(sql, objects);
        sqLiteDatabase.close();
    }
    /**
     * Opens or creates the file and makes it the shared handle. A handle already open is not
     * closed first.
     */
    public void openDatabase(String database){
        sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(path + "/" + database, null);
    }
    /**
     * Creates each table in dbs, then the tag tables, then adds the later columns. Each
     * addColumnIfDontExist call opens and closes its own database.
     */
    public void createTablesIfNotExists(){
        for(DB db : dbs) db.createTable();

        TagDatabase.getInstance().createTables();

        {
            // Settings flags are added as integer columns, with existing rows set to 1.
            addColumnIfDontExist(SettingsDB.getInstance().getDatabase(), Columns.getShowTagsOnList(),
                    SettingsDB.getInstance().getTable_name(), 1L);
            addColumnIfDontExist(SettingsDB.getInstance().getDatabase(), Columns.getCountNewLine(),
                    SettingsDB.getInstance().getTable_name(), 1L);
        }
        {
            // Memo columns are added with a default of 0 for new rows, and existing rows are set
            // to 0.
            addColumnIfDontExist(MemoDB.getInstance().getDatabase(), Columns.getPin(),
                    MemoDB.getInstance().getTable_name(), 0, 0);
            addColumnIfDontExist(MemoDB.getInstance().getDatabase(), Columns.getOpenedTime(),
                    MemoDB.getInstance().getTable_name(), 0, 0);
            addColumnIfDontExist(MemoDB.getInstance().getDatabase(), Columns.getDeletedTime(),
                    MemoDB.getInstance().getTable_name(), 0, 0);
        }
    }

    /**
     * Creates the table and inserts its initial rows only when the table is missing. Initial data
     * is therefore written once per file, and an existing table is left as is.
     */
    public void createTableOf(final String database , final String table_name, String[] columns, ArrayList<Object[]> initialData){
        openDatabase(database);
        if (!exist(table_name)) {
            String sql = mQuery.createTable(table_name, columns);
            sqLiteDatabase.execSQL(sql);

            sql = "insert into " + table_name + " " + mQuery.makeValuesQuestion(columns.length);
            for (Object[] objects : initialData) sqLiteDatabase.execSQL(sql, objects);
        }
        sqLiteDatabase.close();
    }

    /**
     * Looks the name up in sqlite_master on the open handle. COUNT is 1 when a table of that name
     * exists.
     */
    boolean exist(final String table_name){
        boolean isExist = false;
        String strSQL = "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='" +
                table_name + "';";
        Cursor mCursor = sqLiteDatabase.rawQuery(strSQL, null);
        mCursor.moveToFirst();
        if(mCursor.getString(0).equals("1")) isExist = true;
        mCursor.close();
        return isExist;
    }
    /**
     * Total rows in the table; opens and closes the database itself.
     */
    public int getCount(String database, final String table_name){
        openDatabase(database);
        final String sql = "select count(*) from " + table_name + ";";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        cursor.moveToFirst();
        final int count = cursor.getInt(0);
        cursor.close();
        sqLiteDatabase.close();
        return count;
    }

    /**
     * There is no where clause, so the column is set on every row.
     */
    public void updateValue(String path, String table_name, String column, int value){
        executeSQL(path, "update " + table_name + " set " + column + "=" + value + ";");
    }

    /**
     * The where clause is "<where>=<value>": for example "id" and 5 give "id=5".
     */
    public void updateValue(String path, String tablename, String where, int value, ContentValues contentValues){
        final String whereClause = where + "=" + value;
        openDatabase(path);
        sqLiteDatabase.update(tablename, contentValues, whereClause, null);
        sqLiteDatabase.close();
    }

    /**
     * Runs on the open handle, for use inside a transaction callback.
     */
    public void update(final String tablename, final String where, final ContentValues contentValues){
        sqLiteDatabase.update(tablename, contentValues, where, null);
    }
    public void updateValue(String path, String table_name, String where, ContentValues contentValues){
       openDatabase(path);
        sqLiteDatabase.update(table_name, contentValues, where, null);
        sqLiteDatabase.close();
    }

    /**
     * A null where clause updates every row.
     */
    public void updateValue(String path, String table_name, ContentValues values){
        openDatabase(path);
        sqLiteDatabase.update(table_name, values, null, null);
        sqLiteDatabase.close();
    }

    /**
     * Matches on the id column only.
     */
    public void updateValue(String path, String table_name, int id, ContentValues contentValues){
        final String where = Columns.getId() + "=" + id;
        openDatabase(path);
        sqLiteDatabase.update(table_name, contentValues, where, null);
        sqLiteDatabase.close();
    }

    public void updateValue(String table_name, int id, ContentValues contentValues){
        final String where = Columns.getId() + "=" + id;
        sqLiteDatabase.update(table_name, contentValues, where, null);
    }

    public void executeSQL(String path, String sql){
        sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(MyDatabase.path + "/" + path, null);
        sqLiteDatabase.execSQL(sql);
        sqLiteDatabase.close();
    }

    /**
     * Runs on the open handle only.
     */
    public void executeSQL(String sql){
        sqLiteDatabase.execSQL(sql);
    }

    /**
     * Runs all callbacks in one transaction. Any exception stops the remaining callbacks and is
     * swallowed. The transaction then ends without being marked successful, so none of the work is
     * kept and false is returned. The handle is closed in every case.
     */
    public boolean executeSQLWithTransaction(String path, ArrayList<Callback> callbacks){
        sqLiteDatabase  = SQLiteDatabase.openOrCreateDatabase(MyDatabase.path + "/" + path, null);
        boolean isSuccessful = false;
        sqLiteDatabase.beginTransaction();
        try {
            for (Callback callback : callbacks) {
                callback.execute();
            }
            sqLiteDatabase.setTransactionSuccessful();
            isSuccessful = true;
        }catch(Exception ignore){
        }finally{
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
        }
        return isSuccessful;
    }

    /**
     * Single-callback form, with the same commit, rollback and close behaviour.
     */
    public boolean executeSQLWithTransaction(String path, Callback callback){
        boolean isSuccessful = false;
        sqLiteDatabase  = SQLiteDatabase.openOrCreateDatabase(MyDatabase.path + "/" + path, null);
        sqLiteDatabase.beginTransaction();
        try {
            callback.execute();
            sqLiteDatabase.setTransactionSuccessful();
            isSuccessful = true;
        }catch(Exception ignore){
        }finally{
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
        }
        return isSuccessful;
    }

    /**
     * Opens and closes the database. The result stays -1 only if the cursor yields no row.
     */
    public int getMax(String database, String table_name, String column){
        openDatabase(database);
        int max = -1;
        String sql = "select max(" + column + ") from " + table_name + ";";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        while(cursor.moveToNext()){
            max = cursor.getInt(0);
        }
        cursor.close();
        sqLiteDatabase.close();
        return max;
    }

    public int getMaxId(String database, String table_name){
        openDatabase(database);
        int max = -1;
        String sql = "select max(" + Columns.getId() + ") from " + table_name + ";";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        while(cursor.moveToNext()){
            max = cursor.getInt(0);
        }
        cursor.close();
        sqLiteDatabase.close();
        return max;
    }
    /**
     * Same query as the overload above, but through the already open handle, which it leaves open.
     */
    public int getMaxId(String table_name){
        int max = -1;
        String sql = "select max(" + Columns.getId() + ") from " + table_name + ";";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        while(cursor.moveToNext()){
            max = cursor.getInt(0);
        }
        cursor.close();
        return max;
    }

    /**
     * Reads the column names from a select * cursor. If the column is missing, it is added as an
     * integer with no default and every existing row is set to defaultValue. Rows inserted later
     * get NULL unless they supply a value.
     */
    private void addColumnIfDontExist(String database, String column, String table_name, long defaultValue){
        openDatabase(database);
        boolean doExist = false;
        Cursor cursor = sqLiteDatabase.rawQuery("select * from " + table_name + ";", null);
        String[] columnNames = cursor.getColumnNames();
        cursor.close();
        for(String columnName : columnNames) {
            if (columnName.equals(column)) {
                doExist = true;
                break;
            }
        }
        if(!doExist){
            sqLiteDatabase.execSQL("alter table " + table_name + " add column " + column + " integer;");
            sqLiteDatabase.execSQL("update " + table_name + " set " + column + "=" + defaultValue + ";");
        }
        sqLiteDatabase.close();
    }

    /**
     * Like the other overload, but the column gets a DEFAULT, so later rows get defaultValue while
     * existing rows are set to initialValue.
     */
    private void addColumnIfDontExist(String database, String column, String table_name, int initialValue, int defaultValue){
        openDatabase(database);
        boolean doExist = false;
        Cursor cursor = sqLiteDatabase.rawQuery("select * from " + table_name + ";", null);
        String[] columnNames = cursor.getColumnNames();
        cursor.close();
        for(String columnName : columnNames) {
            if (columnName.equals(column)) {
                doExist = true;
                break;
            }
        }
        if(!doExist){
            sqLiteDatabase.execSQL("alter table " + table_name + " add column " + column + " integer default " + defaultValue + ";");
            sqLiteDatabase.execSQL("update " + table_name + " set " + column + "=" + initialValue + ";");
        }
        sqLiteDatabase.close();
    }

    /**
     * Joins each key=value pair with the filter word. Values are appended by their string form.
     * For example, keys a=3 and b=5 with "and" give " where a=3 and b=5", in keySet order.
     */
    public String getWhereClause(final ContentValues contentValues, final String filter){
        final StringBuilder sb = new StringBuilder();
        final String separator = " " + filter + " ";
        sb.append(" where ");
        for(String key : contentValues.keySet()){
            sb.append(key).append("=").append(contentValues.get(key)).append(separator);
        }
        // Drops the separator appended after the last pair.
        sb.delete(sb.length() - separator.length(), sb.length());
        return sb.toString();
    }
}
