/*
 * Stores and restores one int under the key selection_body in the currentMemoAttr preferences
 * file. load returns 0 when nothing has been saved. save writes with apply, so the value goes to
 * disk in the background while the in-memory preferences already hold it.
 */
package com.valvirel.watasiha.normalmemo.Database;

import android.content.Context;
import android.content.SharedPreferences;

public class SelectionBody {
    private static SelectionBody instance;
    private final String key = "selection_body";
    public SelectionBody(){}

    public static SelectionBody getInstance(){
        if(instance == null){
            instance = new SelectionBody();
        }
        return instance;
    }

    public int load(Context context) {
        SharedPreferences pref = context.getSharedPreferences("currentMemoAttr", Context.MODE_PRIVATE);
        return pref.getInt(key, 0);
    }

    public void save(Context context, int start) {
        SharedPreferences pref = context.getSharedPreferences("currentMemoAttr", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, start);
        editor.apply();
    }
}
