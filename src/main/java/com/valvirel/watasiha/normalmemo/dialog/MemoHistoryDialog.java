/*
 * Shows a memo's commit history in a single RecyclerView. Two buttons switch it between a
 * time-series list and a tree. Each switch creates a new MemoHistoryViewTimeSeries or
 * MemoHistoryViewTree and fills the same RecyclerView, then sets the title. Only the button for
 * the other view stays visible. Every callback given to those views is wrapped so the dialog
 * closes after the caller's handler runs.
 */
package com.valvirel.watasiha.normalmemo.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.normalmemo.MainActivity;
import com.valvirel.watasiha.normalmemo.MemoHistoryView.Callback;
import com.valvirel.watasiha.normalmemo.MemoHistoryViewTimeSeries;
import com.valvirel.watasiha.normalmemo.MemoHistoryViewTree;
import com.valvirel.watasiha.normalmemo.R;
import com.valvirel.watasiha.normalmemo.util.mView;

public class MemoHistoryDialog {

    private Dialog dialog;
    private TextView title;
    /**
     * Button that switches to the tree. It is visible only while the time series is shown.
     */
    private View tree;
    /**
     * Button that switches back to the time series. It is visible only while the tree is shown.
     */
    private View timeSeries;

    public MemoHistoryDialog(MainActivity activity, int memo_id, Callback callback) {
        dialog = mView.createTitledDialog(activity, activity.getString(R.string.commit_history), R.layout.memo_history);
        title = dialog.findViewById(R.id.title);
        tree = dialog.findViewById(R.id.tree);
        timeSeries = dialog.findViewById(R.id.time_series);
        dialog.findViewById(R.id.close).setOnClickListener(v -> {
            dialog.dismiss();
        });
        tree.setOnClickListener((View v) -> {
            makeTree(memo_id, callback);
        });
        timeSeries.setOnClickListener(v -> {
            makeTimeSeries(memo_id, callback);
        });
        makeTimeSeries(memo_id, callback);// 最初はこちらを表示
    }

    private void makeTimeSeries(int memo_id, Callback callback) {
        title.setText(R.string.commit_history_list);
        // A new view object and a new wrapper are made on every switch; nothing is reused between
        // modes.
        MemoHistoryViewTimeSeries memoHistoryViewTimeSeries = new MemoHistoryViewTimeSeries(wrap(callback));
        RecyclerView items = dialog.findViewById(R.id.items);
        memoHistoryViewTimeSeries.make(items, memo_id);
        showTreeButton();
    }

    private void showTreeButton() {
        tree.setVisibility(View.VISIBLE);
        timeSeries.setVisibility(View.GONE);
    }

    private void makeTree(int memo_id, Callback callback) {
        title.setText(R.string.commit_history_tree);
        MemoHistoryViewTree viewTree = new MemoHistoryViewTree(wrap(callback));
        RecyclerView items = dialog.findViewById(R.id.items);
        viewTree.make(items, memo_id);
        showTimeSeriesButton();
    }

    private void showTimeSeriesButton() {
        tree.setVisibility(View.GONE);
        timeSeries.setVisibility(View.VISIBLE);
    }

    public void show() {
        dialog.show();
    }

    // ダイアログを非表示にする機能を追加
    private Callback wrap(Callback callback) {
        // In all four methods the caller's handler runs first and dismiss comes second, so the
        // handler still sees the dialog open.
        return new Callback() {
            @Override
            public void loadHistory(int memo_history_id) {
                callback.loadHistory(memo_history_id);
                dialog.dismiss();
            }

            @Override
            public void clearHistory() {
                callback.clearHistory();
                dialog.dismiss();
            }

            @Override
            public void deleteHistory(int memo_history_id, String comment) {
                callback.deleteHistory(memo_history_id, comment);
                dialog.dismiss();
            }

            @Override
            public void updateComment(int memo_history_id, String comment) {
                callback.updateComment(memo_history_id, comment);
                dialog.dismiss();
            }
        };
    }
}
