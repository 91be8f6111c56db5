/*
 * Adds tags to, or removes tags from, a set of memos, driven entirely by the constructor. A
 * TagSelector collects the chosen tags into a scratch HasTagObject. Its OK button opens a
 * confirmation dialog listing those tags, with add, remove and cancel choices. Add or remove
 * stores the command, then TagAsyncTask applies every selected tag to every target memo in the
 * background. When it finishes, the tags of the checked list rows are reloaded and a toast is
 * shown. The caller does not need to keep the object; the listeners hold it.
 */
package com.valvirel.watasiha.normalmemo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirel.watasiha.normalmemo.List.CheckableView;
import com.valvirel.watasiha.normalmemo.List.MemoData;
import com.valvirel.watasiha.normalmemo.List.MemoViewForList;
import com.valvirel.watasiha.normalmemo.tag.HasTagObject;
import com.valvirel.watasiha.normalmemo.tag.TagCache;
import com.valvirel.watasiha.normalmemo.tag.tag_view.TagSelector;
import com.valvirel.watasiha.normalmemo.tag.tag_view.tag_loader.NormalLoader;

import java.util.ArrayList;

public class TagOperatorForSelectedMemo {
    /**
     * An empty anonymous HasTagObject that only holds the tag ids picked in the selector.
     */
    private HasTagObject container_of_selected_tags_;
    private MainActivity activity_;
    private ArrayList<MemoData> targetMemos_;
    /**
     * Set to ADD or REMOVE by a dialog button just before each task starts; the task compares it
     * with equals().
     */
    private String command_;
    private final static String ADD = "add";
    private final static String REMOVE = "remove";
    TagOperatorForSelectedMemo(final MainActivity activity, final ArrayList<MemoData> targetMemos_) {
        activity_ = activity;
        this.targetMemos_ = targetMemos_;
        container_of_selected_tags_ = new HasTagObject() {};
        // The selector gets a new TextView that is not placed in any layout, along with a
        // NormalLoader.
        final TagSelector tagSelector = new TagSelector(activity, container_of_selected_tags_, new TextView(activity), new NormalLoader());
        tagSelector.getOkButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is empty, and the message lists the full names of the selected tags.
                // Positive adds them, negative removes them and neutral cancels.
                new AlertDialog.Builder(activity)
                        .setTitle("")
                        .setMessage(TagCache.getFullNames(container_of_selected_tags_.getTagIdsList()))
                        .setPositiveButton(activity.getString(R.string.add_selected_tags), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                command_ = ADD;
                                new TagAsyncTask().execute();
                                dialog.dismiss();
                            }
                        })
                        .setNeutralButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(activity.getString(R.string.remove_selected_tags), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                command_ = REMOVE;
                                new TagAsyncTask().execute();
                                dialog.dismiss();
                            }
                        })
                        .show();
                // The selector closes as soon as the confirmation opens, so choosing cancel ends
                // the whole flow.
                tagSelector.getDialog().dismiss();
            }
        });
    }
    /**
     * Runs behind a non-cancelable progress dialog and reads the selected tags and command_ from
     * the outer object.
     */
    private class TagAsyncTask extends AsyncTask<String, Void, Void> {
        private ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(activity_);
            dialog.setMessage(activity_.getString(R.string.processing));
            dialog.setCancelable(false);
            dialog.show();
        }
        @Override
        protected Void doInBackground(String... strings) {
            // Loops tags on the outside and memos on the inside. Example: memo A has tag 1, memo B
            // has none, and tags [1,2] are selected with ADD. A gains 2 only, and B gains 1 and 2.
            for (Integer tag_id : container_of_selected_tags_.getTagIdsList()) {
                for (MemoData memoData : targetMemos_) {
                    if (command_.equals(REMOVE)) {
                        // removeTag is called for every pair, whether or not the memo has that
                        // tag.
                        memoData.removeTag(tag_id);
                    } else if (command_.equals(ADD)) {
                        // This check keeps an add from giving a memo the same tag twice.
                        if (!memoData.getTagIdsList().contains(tag_id)) {
                            memoData.addTag(tag_id);
                        }
                    }
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // Rows are refreshed from the list's currently checked views, not from targetMemos_.
            // Each one is cast to MemoViewForList so its tags can be reloaded.
            for (CheckableView memoViewForList : activity_.getMemoListActivity().getListView().getCheckedItems()) {
                ((MemoViewForList)memoViewForList).loadTags();
            }
            dialog.dismiss();
            if (command_.equals(ADD)) {
                Toast.makeText(activity_, activity_.getString(R.string.added_tag), Toast.LENGTH_SHORT).show();
            } else if (command_.equals(REMOVE)) {
                Toast.makeText(activity_, activity_.getString(R.string.removed_tags), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
