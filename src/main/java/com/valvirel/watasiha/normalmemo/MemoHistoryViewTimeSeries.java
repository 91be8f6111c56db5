/*
 * Shows a memo's version history as one flat list ordered by creation time, inside the given
 * RecyclerView. make() loads the rows and the head id from MemoHistoryDB and builds the adapter.
 * insert() and notifyChanged() forward to that adapter, so they need make() to have run first;
 * clear() alone returns quietly when no adapter exists yet.
 */
package com.valvirel.watasiha.normalmemo;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.normalmemo.Database.MemoHistoryDB;

import java.util.List;

public class MemoHistoryViewTimeSeries {
    private MemoHistoryView.Callback callback;
    private DataForViewAdapter adapter;

    public MemoHistoryViewTimeSeries (MemoHistoryView.Callback callback){
        this.callback = callback;
    }
    /**
     * Each call builds a new adapter from a fresh database read and replaces the RecyclerView's
     * previous adapter.
     */
    public void make(RecyclerView recyclerView, int memo_id) {
        Context context = recyclerView.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        int head_id = MemoHistoryDB.getInstance().selectHeadId(memo_id);
        List<MemoHistoryDB.DataForView> dataForViewList = MemoHistoryDB.getInstance().selectDataForViewsOrderByCreatedTime(context, memo_id);
        adapter = new DataForViewAdapter(dataForViewList, head_id, callback);
        recyclerView.setAdapter(adapter);
        notifyDataSetChanged();
    }
    public void insert(int position, MemoHistoryDB.DataForView dataForView) {
        adapter.insert(position, dataForView);
    }
    public void clear() {
        // Covers clear() being called before make() has created an adapter.
        if (adapter == null) {
            return;
        }
        adapter.clear();
    }
    public void notifyChanged(MemoHistoryDB.DataForView dataForView) {
        adapter.notifyChanged(dataForView);
    }
    private void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }
}
