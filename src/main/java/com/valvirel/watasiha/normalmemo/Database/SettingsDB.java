/*
 * Keeps app settings in a one-row SQLite table named settings, plus some options in the settings
 * SharedPreferences file. Flags are stored as ints and converted with mUtil. Each read opens the
 * shared database, runs a select and closes it again, and each update writes one column through
 * MyDatabase.updateValue. The row is seeded with the lock off, an empty password, the night-color
 * flag off and font sizes of 20. Sort type, dark mode and the view-screen option live only in
 * preferences.
 */
package com.valvirel.watasiha.normalmemo.Database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.valvirel.watasiha.normalmemo.util.mUtil;

import java.util.ArrayList;

public class SettingsDB extends DB{
    private static SettingsDB instance;
    private SettingsDB(){}
    public static SettingsDB getInstance() {
        return instance == null ? instance = new SettingsDB() : instance;
    }

    /**
     * The order here matches the value order in getInitialValues; changing one means changing the
     * other.
     */
    private static final String columns[] = {
            Columns.getPassword_authentication() + " integer",
            Columns.getPassword() + " text",
            Columns.getNight_color() + " integer",
            Columns.getFont_size_tab() + " integer",
            Columns.getFont_size_title() + " integer",
            Columns.getFont_size_body() + " integer"
    };

    @Override
    String[] getColumns() {
        return columns;
    }

    @Override
    public String getTable_name() {
        return "settings";
    }

    @Override
    ArrayList<Object[]> getInitialValuesSet(){
        ArrayList<Object[]> initialValuesSet = new ArrayList<>();
        initialValuesSet.add(getInitialValues());
        return initialValuesSet;
    }

    /**
     * The count check keeps the table at one row, so repeated calls insert the defaults only once.
     */
    public void insertRecordIfNotExists() {
        long count = MyDatabase.getInstance().getCount(getDatabase(), "settings");
        if(count >= 1)
            return;
        MyDatabase.getInstance().insert(getDatabase(), "settings", getInitialValues());
    }

    /**
     * Slot i fills column i of the columns array; e.g. slot 3 sets the tab font size to 20.
     */
    private Object[] getInitialValues(){
        Object[] initialValuesSet = new Object[6];
        initialValuesSet[0] = mUtil.convertIntoInt(false);
        initialValuesSet[1] = "";
        initialValuesSet[2] = mUtil.convertIntoInt(false);
        initialValuesSet[3] = 20;
        initialValuesSet[4] = 20;
        initialValuesSet[5] = 20;
        return initialValuesSet;
    }

    /**
     * With several rows the loop keeps the last value, and with no row an empty string is
     * returned.
     */
    public String getPassword() {
        String query = "select " + Columns.getPassword() + " from settings;";
        MyDatabase.getInstance().openDatabase(getDatabase());
        Cursor cursor = MyDatabase.sqLiteDatabase.rawQuery(query, null);
        String string = "";
        while (cursor.moveToNext()) {
            string = cursor.getString(0);
        }
        cursor.close();
        // Closes the shared handle opened above, so each call leaves the database closed.
        MyDatabase.sqLiteDatabase.close();
        return string;
    }

    public boolean isShowTagsOnList(){
        return isEnable(Columns.getShowTagsOnList());
    }

    public boolean isEnablePasswordLock(){
        return isEnable(Columns.getPassword_authentication());
    }
    /**
     * The character-counter flag is read from the night-color table column, through
     * getEnableCharacterCounterColumn.
     */
    public boolean isEnableCharacterCounter() {
        return isEnable(getEnableCharacterCounterColumn());
    }
    public boolean isCountNewLine(){
        return isEnable(Columns.getCountNewLine());
    }

    /**
     * Takes the value from the last row read; an empty table leaves result at 0, which converts to
     * false.
     */
    private boolean isEnable(String column){
        String query = "select " + column + " from settings;";
        MyDatabase.getInstance().openDatabase(getDatabase());
        Cursor cursor = MyDatabase.sqLiteDatabase.rawQuery(query, null);
        int result = 0;

        while (cursor.moveToNext()) {
            result = cursor.getInt(0);
        }

        cursor.close();
        MyDatabase.sqLiteDatabase.close();

        return mUtil.convertIntoBoolean(result);
    }

    public void updateShowTagsOnList(boolean enable){
        update(Columns.getShowTagsOnList(), enable);
    }

    public void updatePasswordLock(boolean enable) {
        update(Columns.getPassword_authentication(), enable);
    }
    public void updateCharacterCounter(boolean enable) {
        update(getEnableCharacterCounterColumn(), enable);
    }
    public void updateCountNewLine(boolean enable){
        update(Columns.getCountNewLine(), enable);
    }

    /**
     * Writes only the given column as 0/1, so the other settings keep their stored values.
     */
    private void update(String column, boolean enable){
        ContentValues values = new ContentValues();
        values.put(column, mUtil.convertIntoInt(enable));
        MyDatabase.getInstance().updateValue(getDatabase(), getTable_name(), values);
    }

    /**
     * Memo text size comes from the body font-size column; the 1 is returned only when the table
     * has no row.
     */
    public int getFontSizeMemo() {
        String query = "select " + getFontSizeMemoColumn() + " from settings;";
        MyDatabase.getInstance().openDatabase(getDatabase());
        Cursor cursor = MyDatabase.sqLiteDatabase.rawQuery(query, null);
        int fontSize = 1;
        while (cursor.moveToNext()) {
            fontSize = cursor.getInt(0);
        }
        cursor.close();
        MyDatabase.sqLiteDatabase.close();
        return fontSize;
    }

    public void updateFontSizeMemo(int font_size_memo) {
        ContentValues values = new ContentValues();
        values.put(getFontSizeMemoColumn(), font_size_memo);
        MyDatabase.getInstance().updateValue(getDatabase(), getTable_name(), values);
    }
    private String getFontSizeMemoColumn() {
        return Columns.getFont_size_body();
    }
    /**
     * This column also backs updateCharacterCounter, so the counter flag and the table's
     * night-color value are the same stored int.
     */
    private String getEnableCharacterCounterColumn(){
        return Columns.getNight_color();
    }

    /**
     * Without a saved choice, sorting is by the updated-time column.
     */
    public String getSortType(Context context) {
        SharedPreferences pref = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return pref.getString("sort", Columns.getUpdated_time());
    }

    public void setSortType(Context context, String sort) {
        SharedPreferences pref = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("sort", sort);
        editor.apply();
    }

    /**
     * Uses the night-color column name only as a preference key; this value is separate from the
     * table column of the same name.
     */
    public boolean isDarkMode(Context context){
        SharedPreferences pref = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return pref.getBoolean(Columns.getNight_color(), false);
    }

    public void setDarkMode(Context context, Boolean enable_night_color) {
        SharedPreferences pref = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(Columns.getNight_color(), enable_night_color);
        editor.apply();
    }

    /**
     * Defaults to true, so the view screen is shown until the user turns it off.
     */
    public boolean isShowViewScreenWhenSelectingMemo(Context context){
        SharedPreferences pref = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return pref.getBoolean(Columns.getShowViewScreen(), true);
    }

    public void setShowViewScreenWhenSelectingMemo(Context context, Boolean enable){
        SharedPreferences pref = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(Columns.getShowViewScreen(), enable);
        editor.apply();
    }
}
