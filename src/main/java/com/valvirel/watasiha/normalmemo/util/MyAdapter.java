/*
 * Backs a RecyclerView of memos loaded from MemoDB.selectDeleted, each row showing text and a
 * checkbox. Ticks are kept in checkedData. deleteChecked and restoreChecked apply MemoDB changes
 * to those ids and then drop them from the list, while deleteAll and restoreAll act on MemoDB as a
 * whole and empty the list.
 */
package com.valvirel.watasiha.normalmemo.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.normalmemo.Database.MemoDB;
import com.valvirel.watasiha.normalmemo.List.MemoData;
import com.valvirel.watasiha.normalmemo.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
    private List<MemoData> dataset;
    /**
     * Rows the user ticked. Lookups and removals rely on MemoData's equals and hashCode, and ticks
     * survive scrolling because the state lives here rather than in the recycled views.
     */
    private Set<MemoData> checkedData;

    public MyAdapter(List<MemoData> dataset) {
        this.dataset = dataset;
        checkedData = new HashSet<>();
    }

    @Override
    public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.memo_in_trash_can, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyAdapter.ViewHolder holder, int position) {
        holder.setData(dataset.get(position), this);
    }

    @Override
    public int getItemCount() {
        return dataset.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView infoView;
        CheckBox checkBox;

        ViewHolder(View v) {
            super(v);
            infoView = v.findViewById(R.id.info);
            checkBox = v.findViewById(R.id.checkbox);
        }

        void setData(MemoData data, MyAdapter adapter) {
            //infoView
            Context context = infoView.getContext();

            // Three lines: the title, the body, then the created and updated times, each formatted
            // by Time.format and separated by two spaces.
            String info = "" + data.getTitle_() + "\n" + data.getBody_() + "\n" + Time.format(context, data.getCreated_time_()) + "  " + Time.format(context, data.getUpdated_time_());
            infoView.setText(info);

            //checkBox
            checkBox.setOnCheckedChangeListener(null);
            // The listener was cleared just before this because a recycled holder still carries
            // the previous row's listener, and setChecked would otherwise fire it and add or
            // remove that other memo.
            checkBox.setChecked(adapter.checkedData.contains(data));
            checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
                if (b) {
                    adapter.checkedData.add(data);
                } else {
                    adapter.checkedData.remove(data);
                }
            });

        }
    }

    /**
     * The first callback deletes every checked id from MemoDB. The second drops those memos from
     * the list through removeChecked.
     */
    public void deleteChecked(Context context) {
        mUtil.myAsyncTask(
                context,
                () -> {
                    for (MemoData data : checkedData) {
                        MemoDB.getInstance().delete(data.getId());
                    }
                    return null;
                },
                () -> {
                    removeChecked();
                    return null;
                }
        );
    }

    public void deleteAll(Context context) {
        mUtil.myAsyncTask(
                context,
                () -> {
                    MemoDB.getInstance().deleteAll();
                    return null;
                },
                () -> {
                    dataset.clear();
                    notifyDataSetChanged();
                    checkedData.clear();
                    return null;
                }
        );
    }


    /**
     * Unlike the delete methods, this calls MemoDB directly instead of going through
     * mUtil.myAsyncTask.
     */
    public void restoreChecked() {
        Set<Integer> set = new HashSet<>();
        for (MemoData data : checkedData) {
            set.add(data.getId());
        }
        MemoDB.getInstance().restore(set);
        removeChecked();
    }

    public void restoreAll() {
        MemoDB.getInstance().restoreAll();
        dataset.clear();
        notifyDataSetChanged();
        checkedData.clear();
    }


    /**
     * Example: with memos titled A and B ticked, this returns "2 items\nA\nB\n". Title order
     * follows the HashSet's iteration, not the list.
     */
    public String getCheckedString() {
        StringBuilder target = new StringBuilder();
        target.append(checkedData.size());
        target.append(" items\n");
        for (MemoData data : checkedData) {
            target.append(data.getTitle_());
            target.append("\n");
        }
        return target.toString();
    }


    private void removeChecked() {
        dataset.removeAll(checkedData);
        checkedData.clear();
        notifyDataSetChanged();

        // Refills when fewer than 30 rows remain, so removing rows does not leave a short list
        // while MemoDB has more.
        if (dataset.size() < 30) {
            addDataIfExist();
        }
    }

    public void addDataIfExist() {
        // Passes 30 and the current row count to selectDeleted and appends whatever it returns.
        List<MemoData> target = MemoDB.getInstance().selectDeleted(30, dataset.size());
        dataset.addAll(target);
        notifyDataSetChanged();
    }
}
