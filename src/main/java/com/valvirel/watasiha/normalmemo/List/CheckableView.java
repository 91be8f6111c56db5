/*
 * Contract for one memo row: checkbox state, its memo, font size and root view.
 */
package com.valvirel.watasiha.normalmemo.List;

import android.view.View;

public interface CheckableView {
    boolean isChecked();
    void check();
    void uncheck();
    MemoData getData();
    void setFontSize(int size);
    View getView();
}
