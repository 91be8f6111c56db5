/*
 * Singleton variant of MemoNoName that keeps its memo paging and counting but builds
 * MemoViewForTagButton rows; it holds its own instance, separate from MemoNoName's.
 */
package com.valvirel.watasiha.normalmemo.List;

import com.valvirel.watasiha.normalmemo.MainActivity;

public class MemoForTagButtonNoName extends MemoNoName {
    private static MemoForTagButtonNoName instance = null;
    public static MemoForTagButtonNoName getInstance() {
        if(instance == null)
            instance = new MemoForTagButtonNoName();
        return instance;
    }

    @Override
    public CheckableView getViewInstance(MainActivity activity, MemoData data) {
        return new MemoViewForTagButton(activity, data);
    }
}
