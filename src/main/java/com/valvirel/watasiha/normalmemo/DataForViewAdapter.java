/*
 * RecyclerView adapter that lists memo history entries. It highlights the entry whose id equals
 * headId and hides edit and delete for the root entry. Each holder sends taps to
 * MemoHistoryView.Callback and then updates the list itself: a redraw after an edit, or a removal
 * with animation after a delete. The adapter keeps the list reference it was given rather than a
 * copy, so insert, removeData and clear change the same list that getDataForViewList returns.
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
import com.valvirel.watasiha.normalmemo.Database.MemoHistoryDB.DataForView;
import com.valvirel.watasiha.normalmemo.MemoHistoryView.Callback;

import java.util.List;

public class DataForViewAdapter extends RecyclerView.Adapter<DataForViewAdapter.MyViewHolder> {
    private List<DataForView> dataForViewList;
    /**
     * Fixed at construction and passed to every holder; this class has no setter for it.
     */
    private int headId;
    private Callback callback;

    public DataForViewAdapter(List<DataForView> dataForViewList, int headId, Callback callback) {
        this.dataForViewList = dataForViewList;
        this.headId = headId;
        this.callback = callback;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.memo_history_item, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        return new MyViewHolder(v, headId, callback);
    }

    @Override
    public void onBindViewHolder(MyViewHolder vh, int position) {
        vh.onBind(get(position), this);
    }

    @Override
    public int getItemCount() {
        return dataForViewList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tv;
        private ImageView edit;
        private ImageView delete;
        private Callback callback;
        private int headId;

        public MyViewHolder(View v, int headId,Callback callback) {
            super(v);
            this.callback = callback;
            this.headId = headId;
            findViews(v);
        }

        private void findViews(View v){
            tv = v.findViewById(R.id.tv);
            edit = v.findViewById(R.id.edit);
            delete = v.findViewById(R.id.delete);
        }

        public void onBind(DataForView dataForView, DataForViewAdapter adapter) {
            // Marks the head entry with background #00aaaa; every other row is black, and all text
            // is white.
            if(dataForView.getId() == headId){
                tv.setBackgroundColor(Color.parseColor("#00aaaa"));
            }else{
                tv.setBackgroundColor(Color.BLACK);
            }
            tv.setTextColor(Color.WHITE);
            tv.setText(dataForView.toString());
            // Listeners are set again on every bind, so a recycled holder acts on the item it now
            // shows.
            tv.setOnClickListener(view -> { callback.loadHistory(dataForView.getId()); });
            // Root entries can't be edited or deleted, so their buttons are hidden; a non-root
            // bind must make them visible again because holders are reused.
            if(MemoHistoryDB.isROOT(dataForView.getId())) {
                edit.setVisibility(View.GONE);
                delete.setVisibility(View.GONE);
            }else {
                edit.setVisibility(View.VISIBLE);
                delete.setVisibility(View.VISIBLE);
                edit.setOnClickListener(v -> {
                    callback.updateComment(dataForView.getId(), dataForView.getComment());
                    // Redraws the row after the callback, finding it by equality through
                    // notifyChanged.
                    adapter.notifyChanged(dataForView);
                });
                delete.setOnClickListener(v -> {
                    callback.deleteHistory(dataForView.getId(), dataForView.toString());
                    adapter.removeData(dataForView);
                });
            }
        }
    }

    public  void removeData(DataForView dataForView){
        // indexOf uses equals, so the first equal element is removed.
        removeData(dataForViewList.indexOf(dataForView));
    }
    public void removeData(int position) {
        // Removing from the list before notifyItemRemoved keeps getItemCount consistent with the
        // notification.
        dataForViewList.remove(position);
        // アニメーション付きで削除したことを通知
        notifyItemRemoved(position);

    }
    public  void insert(int position, DataForView dataForView){
        dataForViewList.add(position,dataForView);
        notifyItemInserted(position);
    }

    public void clear(){
        // The size is read before clearing, since getItemCount returns 0 afterwards and the range
        // would be empty.
        int size = getItemCount();
        dataForViewList.clear();
        notifyItemRangeRemoved(0, size);
    }
    public DataForView get(int position){
        return dataForViewList.get(position);
    }
    public List<DataForView> getDataForViewList() {
        return dataForViewList;
    }

    public void notifyChanged(DataForView dataForView) {
        // Finds the first equal element, so its row is the one redrawn.
        int index = dataForViewList.indexOf(dataForView);
        notifyItemChanged(index);
    }
}
