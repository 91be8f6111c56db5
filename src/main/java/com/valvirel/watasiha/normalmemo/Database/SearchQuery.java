/*
 * Builds the SQL where clause that filters memos, from search settings kept in static fields, so
 * every subclass and instance reads and writes the same title, body and time-range values.
 * getWhereClause first asks the subclass to add title and body conditions. It then appends the
 * time-range bounds and a not-deleted condition, joining every entry with " and ". clear resets
 * the shared values; subclasses also supply the dialog layout, the OK-button action and the
 * tag-use check.
 */
package com.valvirel.watasiha.normalmemo.Database;

import android.text.TextUtils;

import com.valvirel.watasiha.normalmemo.MainActivity;

import java.util.ArrayList;

public abstract class SearchQuery {
    private static String title = "";
    private static String body = "";
    /**
     * Column that from and to are compared against; it starts as the updated-time column and clear
     * puts it back to that.
     */
    private static String time_type = Columns.getUpdated_time();
    private static long from = 0;//search restricted in the specified time or later
    private static long to = 0;//search restricted in the specified time or before

    /**
     * Conditions are collected in a fixed order (title, body, lower bound, upper bound,
     * not-deleted), each as one list entry, and then joined with and.
     */
    public String getWhereClause(){
        ArrayList<String> words = new ArrayList<>();

        setTitleQuery(words);
        setBodyQuery(words);

        // A bound of 0 or less counts as unset and adds no condition; e.g. from=100, to=0 adds
        // only "<time_type> >= 100".
        if(from > 0)
            words.add(time_type+" >= "+from);
        if(to > 0)
            words.add(time_type+" <= "+to);

        // Added last and without condition, so memos whose deleted time is nonzero are left out of
        // every search.
        String notDeleted = Columns.getDeletedTime()+"=0";
        words.add(notDeleted);

        return words.size() > 0 ? " where " + TextUtils.join(" and ", words) : " where "+ notDeleted;
    }

    /**
     * classes that extends SearchQuery have to implement these methods
     * @param words conditions to which the query for the field is added
     */
    abstract void setTitleQuery(ArrayList<String> words);
    abstract void setBodyQuery(ArrayList<String> words);

    public void setTitle(String input){
        title = input;
    }
    public void setTime_type(String input){
        time_type = input;
    }
    public void setFrom(long input){
        from = input;
    }
    public void setTo(long input){
        to = input;
    }
    public String getTitle(){
        return title;
    }
    public String getTime_type(){
        return time_type;
    }
    public long getFrom(){
        return from;
    }
    public long getTo(){
        return to;
    }
    public String getBody(){
        return body;
    }
    public void setBody(String input){
        body = input;
    }

    /**
     * Returns the shared title, body and range to their starting values; since the fields are
     * static, this resets the search for all instances.
     */
    public void clear() {
        title = "";
        body = "";
        to = 0;
        from = 0;
        time_type = Columns.getUpdated_time();
    }

    public abstract void onOkButtonClicked(MainActivity activity);
    public abstract boolean isTagBeingUsedForSearch();
    public abstract int getLayoutResourceId();
}
