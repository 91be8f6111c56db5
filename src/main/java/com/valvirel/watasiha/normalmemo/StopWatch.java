/*
 * Logs elapsed wall-clock milliseconds between checkpoints at error level, under the given tag.
 */
package com.valvirel.watasiha.normalmemo;

import android.util.Log;

public class StopWatch {
    private String tag;
    private long startTime;
    public StopWatch(String tag) {
        this.tag = tag;
    }
    public void start() {
        startTime = System.currentTimeMillis();
    }
    /**
     * Logs the time since start() or the previous call, then begins a new lap.
     */
    public void getElapsed(String string) {
        Log.e(tag, string + " : " + (System.currentTimeMillis() - startTime));
        startTime = System.currentTimeMillis();
    }
}
