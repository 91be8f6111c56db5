/*
 * Common base for the screen modes that MainActivity hosts. Subclasses must assign activity and
 * implement the lifecycle, menu, font and counter hooks, and getCurrentActivity() reports which
 * mode is active. The protected helpers only forward to the host activity's views and memo title
 * and body, so they need activity to be set first.
 */
package com.valvirel.watasiha.normalmemo;

import android.widget.EditText;
import android.widget.LinearLayout;

import com.valvirel.watasiha.normalmemo.Database.CurrentActivities;

abstract public class MemoInf {
    /**
     * Assigned by each subclass constructor; every helper below dereferences it.
     */
    protected MainActivity activity;
    abstract void onBackKeyDown();
    abstract void onPauseAfterLoggingIn();
    abstract void setFontSizeMemo();
    abstract void logIn();
    abstract void EnableCharacterCounter(boolean enable);
    abstract void setMenu();
    abstract CurrentActivities getCurrentActivity();
    protected LinearLayout getMemosView() {
        return activity.getMemosView();
    }
    protected EditText getBodyView() {
        return activity.getBodyView();
    }
    protected EditText getTitleView() {
        return activity.getTitleView();
    }
    protected String getMemoTitle() {
        return activity.getMemoTitle();
    }
    protected String getMemoBody() {
        return activity.getMemoBody();
    }
    protected void setMemoTitle(String memoTitle) {
        activity.setMemoTitle(memoTitle);
    }
    protected void setMemoBody(String memoBody) {
        activity.setMemoBody(memoBody);
    }
}
