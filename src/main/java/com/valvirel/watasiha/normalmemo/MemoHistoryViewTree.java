/*
 * Shows one branch of a memo's version tree rather than every version. make() loads all versions
 * into dataForViewList, then builds currentBranch with the deepest row at index 0 and the root
 * last. The adapter receives that same list object, so when showChildren() edits currentBranch in
 * place and calls notifyDataSetChanged(), the view shows the new branch. All tree lookups scan
 * dataForViewList in a line, and insert() and notifyChanged() need make() to have run first.
 */
package com.valvirel.watasiha.normalmemo;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.normalmemo.Database.MemoHistoryDB;
import com.valvirel.watasiha.normalmemo.dialog.ListViewItemClicked;
import com.valvirel.watasiha.normalmemo.util.mView;

import java.util.ArrayList;
import java.util.List;

public class MemoHistoryViewTree {
    private MemoHistoryView.Callback callback;
    private DataForViewTreeAdapter adapter;
    private List<MemoHistoryDB.DataForView> dataForViewList;
    /**
     * The adapter shares this list, so in-place edits here change what it shows.
     */
    private List<MemoHistoryDB.DataForView> currentBranch;
    public MemoHistoryViewTree (MemoHistoryView.Callback callback){
        this.callback = callback;
    }
    public void make(RecyclerView recyclerView, int memo_id) {
        Context context = recyclerView.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        int head_id = MemoHistoryDB.getInstance().selectHeadId(memo_id);
        this.dataForViewList = MemoHistoryDB.getInstance().selectDataForViews(context, memo_id);
        currentBranch = makeCurrentBranch(head_id);
        adapter = new DataForViewTreeAdapter(currentBranch, head_id, callback, this);
        recyclerView.setAdapter(adapter);
        notifyDataSetChanged();
    }
    /**
     * Starts at the head, climbs parent links to the root, then prepends the single-child
     * descendants below the head. Example: chain 1→2→3→4→5 with head 3, where 5 has two children.
     * The climb gives [3,2,1], and the descent gives [5,4,3,2,1].
     */
    private List<MemoHistoryDB.DataForView> makeCurrentBranch(int head_id) {
        List<MemoHistoryDB.DataForView> list = new ArrayList<>();
        // With no versions loaded, an empty branch is returned before any lookup.
        if (dataForViewList.size() == 0) {
            return list;
        }
        MemoHistoryDB.DataForView head = get(head_id);
        list.add(head);
        MemoHistoryDB.DataForView parent = head;
        while(true) {
            if (parent == null) {
                break;
            }
            // The climb stops when the parent id matches no loaded row, which ends the branch at
            // the root.
            parent = get(parent.getParentId());
            if (parent == null) {
                break;
            }
            list.add(parent);
        }
        appendDescendants(list, head);
        setChildCount(list);
        return list;
    }
    /**
     * Walks down only while the current node has exactly one child, inserting each child at index
     * 0 so deeper rows come first. It stops at a leaf or at a fork.
     */
    private void appendDescendants(List<MemoHistoryDB.DataForView> list, MemoHistoryDB.DataForView head) {
        MemoHistoryDB.DataForView target = head;
        while(true) {
            if (target == null) {
                break;
            } else if (getChildCount(target.getId()) != 1) {
                break;
            }
            // getChild returns the first match, which is the only child here because the count was
            // just checked to be 1.
            target = getChild(target.getId());
            list.add(0, target);
        }
    }
    /**
     * Counts come from the full version list, not just the branch, so the adapter can tell which
     * rows have other children.
     */
    private void setChildCount(List<MemoHistoryDB.DataForView> list) {
        for (MemoHistoryDB.DataForView dataForView : list) {
            dataForView.setChildCount(getChildCount(dataForView.getId()));
        }
    }
    private MemoHistoryDB.DataForView get(int id) {
        for (MemoHistoryDB.DataForView dataForView : dataForViewList) {
            if (dataForView.getId() == id) {
                return dataForView;
            }
        }
        return null;
    }
    private MemoHistoryDB.DataForView getChild(int parent_id) {
        for (MemoHistoryDB.DataForView dataForView : dataForViewList) {
            if (dataForView.getParentId() == parent_id) {
                return dataForView;
            }
        }
        return null;
    }
    private int getChildCount(int parent_id) {
        int ret = 0;
        for (MemoHistoryDB.DataForView dataForView : dataForViewList) {
            if (dataForView.getParentId() == parent_id) {
                ret ++;
            }
        }
        return ret;
    }
    public List<MemoHistoryDB.DataForView> getChildren(int parent_id) {
        List<MemoHistoryDB.DataForView> list = new ArrayList<>();
        for (MemoHistoryDB.DataForView dataForView : dataForViewList) {
            if (dataForView.getParentId() == parent_id) {
                list.add(dataForView);
            }
        }
        return list;
    }
    public void insert(int position, MemoHistoryDB.DataForView dataForView) {
        adapter.insert(position, dataForView);
    }
    public void clear() {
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

    /**
     * Lets the user pick a child of target from a dialog, then rebuilds the branch below target in
     * place.
     */
    public void showChildren(Context context, MemoHistoryDB.DataForView target) {
        final List<MemoHistoryDB.DataForView> children = getChildren(target.getId());
        mView.makeListViewDialog(context, R.string.select_child, children, new ListViewItemClicked() {
            @Override
            public void onItemClick(Context context, AdapterView<?> l, View v, int position, long id) {
                MemoHistoryDB.DataForView child = children.get(position);
                // Example: in [5,4,3,2,1], node 2 has children 3 and 8, and the user picks 8 at
                // target 2. The index is 3, so three rows are dropped, giving [2,1]. Then 8 is
                // prepended, giving [8,2,1], and 8's single-child descendants are added in front.
                int index = currentBranch.indexOf(target);
                for (int i=0; i<index; i++) {
                    currentBranch.remove(0);
                }
                currentBranch.add(0, child);
                appendDescendants(currentBranch, child);
                // Child counts are recomputed because the rows that were just added may not have
                // had them set yet.
                setChildCount(currentBranch);
                notifyDataSetChanged();
            }
        }).show();
    }
}
