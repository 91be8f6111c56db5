/*
 * Shows a list of history entries in a RecyclerView and wires each row to the history screen.
 * Every holder gets the head id, the callback and the tree view at creation, and onBind then
 * styles and wires the row for its entry. A click on the text loads that entry, and edit and
 * delete go through the callback before the row is refreshed or removed here. A branch button
 * opens an entry's children through the tree view. The list passed to the constructor is kept and
 * handed out as is, so changes should go through insert, removeData or clear, which also notify
 * the RecyclerView.
 */
package com.valvirel.watasiha.normalmemo;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.normalmemo.Database.MemoHistoryDB;

import java.util.List;

public class DataForViewTreeAdapter extends RecyclerView.Adapter<DataForViewTreeAdapter.MyViewHolder> {

    private List<MemoHistoryDB.DataForView> dataForViewList;
    private MemoHistoryView.Callback callback;
    private MemoHistoryViewTree memoHistoryViewTree;

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent,int viewType){
        // The row is inflated without a parent, so it gets no layout params from the layout root;
        // they are set here to full width and wrapped height.
        View rowView = LayoutInflater.from( parent.getContext() ).inflate( R.layout.memo_history_item_for_tree, null );
        rowView.setLayoutParams( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return new MyViewHolder(rowView, headId, callback, memoHistoryViewTree);
    }

    private int headId;

    public DataForViewTreeAdapter(List<MemoHistoryDB.DataForView> list, int headId, MemoHistoryView.Callback callback, MemoHistoryViewTree memoHistoryViewTree) {
        this.dataForViewList = list;
        this.headId = headId;
        this.callback = callback;
        this.memoHistoryViewTree = memoHistoryViewTree;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.onBind(get(position), this);
    }

    @Override
    public int getItemCount() {
        return dataForViewList.size();
    }

    /**
     * The entry must be in the list; its position comes from indexOf, so equality of DataForView
     * decides which row goes.
     */
    public void removeData(MemoHistoryDB.DataForView data) {
        int position = dataForViewList.indexOf(data);
        removeData(position);
    }
    public void removeData(int position) {
        dataForViewList.remove(position);
        notifyItemRemoved(position);
    }
    public void insert(int position, MemoHistoryDB.DataForView data) {
        dataForViewList.add(position, data);
        notifyItemInserted(position);
    }
    public void clear() {
        // The size is read before clearing because getItemCount returns 0 afterwards, and the
        // range notice needs the old count.
        int size = getItemCount();
        dataForViewList.clear();
        notifyItemRangeRemoved(0, size);
    }
    public MemoHistoryDB.DataForView get(int idx) {
        return dataForViewList.get(idx);
    }
    public List<MemoHistoryDB.DataForView> getDataForViewList() {
        return dataForViewList;
    }
    /**
     * Rebinds the row that holds this entry, found by indexOf, so the entry must still be in the
     * list.
     */
    public void notifyChanged(MemoHistoryDB.DataForView data) {
        int position = dataForViewList.indexOf(data);
        notifyItemChanged(position);
    }


    /**
     * Holds one row's views together with the head id, the callback and the tree view that its
     * click handlers use.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tv;
        private ImageView edit;
        private ImageView delete;
        private ImageView branch;
        private int headId;
        private MemoHistoryView.Callback callback;
        private MemoHistoryViewTree memoHistoryViewTree;

        public MyViewHolder(View itemView, int headId, MemoHistoryView.Callback callback, MemoHistoryViewTree mht) {
            super(itemView);
            this.callback = callback;
            this.headId = headId;
            memoHistoryViewTree = mht;
            findViews(itemView);
        }

        private void findViews(View view) {
            tv = view.findViewById(R.id.tv);
            edit = view.findViewById(R.id.edit);
            delete = view.findViewById(R.id.delete);
            branch = view.findViewById(R.id.branch);
        }

        /**
         * Holders are reused for other entries, so every branch below sets both the visibility and
         * the listener instead of relying on earlier state.
         */
        public void onBind(MemoHistoryDB.DataForView data, DataForViewTreeAdapter adapter) {
            // Only the row whose id equals headId gets the highlight background; all other rows
            // are black.
            if (data.getId() == headId) {
                tv.setBackgroundColor(Color.parseColor("#00aaaa"));
            } else {
                tv.setBackgroundColor(Color.BLACK);
            }
            tv.setTextColor(Color.WHITE);
            tv.setText(data.toString());

            tv.setOnClickListener(v -> callback.loadHistory(data.getId()));

            // Root entries have no edit or delete buttons; the GONE visibility hides any listeners
            // left from an earlier bind.
            if (MemoHistoryDB.isROOT(data.getId())) {
                edit.setVisibility(View.GONE);
                delete.setVisibility(View.GONE);
            } else {
                edit.setVisibility(View.VISIBLE);
                delete.setVisibility(View.VISIBLE);

                edit.setOnClickListener(v -> {
                    callback.updateComment(data.getId(), data.getComment());
                    // After the callback handles the comment, the row is rebound so that it shows
                    // the entry's new text.
                    adapter.notifyChanged(data);
                });
                delete.setOnClickListener(v -> {
                    callback.deleteHistory(data.getId(), data.toString());
                    // The row is removed locally right after the callback, so the list does not
                    // need to be reloaded.
                    adapter.removeData(data);
                });
            }
            // The branch button appears only when an entry has two or more children; with one
            // child or none, its listener is cleared as well.
            if (data.getChildCount() > 1) {
                branch.setVisibility(View.VISIBLE);
                branch.setOnClickListener(v -> memoHistoryViewTree.showChildren(v.getContext(), data));
            } else {
                branch.setVisibility(View.GONE);
                branch.setOnClickListener(null);
            }
        }
    }

}
