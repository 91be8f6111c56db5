/*
 * Reads and writes one long, passed in as millis, under a remove-ads expiry key in the settings
 * preferences file, the same file SettingsDB uses for its options. read returns -1 when nothing
 * has been stored.
 */
package com.valvirel.watasiha.normalmemo.Database;

import android.content.Context;
import android.content.SharedPreferences;

public class myPreferences {
    private static myPreferences instance = null;
    private myPreferences(){}
    public static myPreferences getInstance(){
        if(instance == null){
            instance = new myPreferences();
        }
        return instance;
    }

    private static final String FILE_NAME = "settings";
    private final String REMOVE_ADS_EXPIRE = "remove_ads_expire";

    public void writeRemoveAdsExpire(Context context, long millis) {
        write(context, REMOVE_ADS_EXPIRE, millis);
    }

    public long readRemoveAdsExpire(Context context) {
        return read(context, REMOVE_ADS_EXPIRE, -1L);
    }

    /**
     * The default is returned when the key is missing; for the expiry that default is -1.
     */
    private long read(Context context, String key, long default_value) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getLong(key, default_value);
    }

    /**
     * apply updates the in-memory preferences at once and saves to disk in the background.
     */
    private void write(Context context, String key, long new_value) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(key, new_value);
        editor.apply();
    }
}
