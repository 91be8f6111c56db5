/*
 * Builds a vertical column of transparent buttons, one per tag id, each labelled with the tag's
 * full path. Clicking a button saves the current memo, resets the shared memo search query to that
 * one tag, and opens a titled dialog listing the matching memos. The single list view made in the
 * constructor is reused by every dialog: it is inserted into the dialog's layout on show and
 * removed again on dismiss.
 */
package com.valvirel.watasiha.normalmemo.tag;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valvirel.watasiha.normalmemo.Database.SearchQueryForMemo;
import com.valvirel.watasiha.normalmemo.List.MemoForTagButtonNoName;
import com.valvirel.watasiha.normalmemo.List.mCheckableListView;
import com.valvirel.watasiha.normalmemo.MainActivity;
import com.valvirel.watasiha.normalmemo.R;
import com.valvirel.watasiha.normalmemo.mColor;
import com.valvirel.watasiha.normalmemo.util.mView;

import java.util.ArrayList;

public class TagButtons {

	private LinearLayout root;
	private ArrayList<Integer> ids;
	private mCheckableListView listView;
	private MainActivity activity;

	public TagButtons(MainActivity activity) {
		this.activity = activity;
		ids = new ArrayList<Integer>();

		root = mView.makeLinearLayout(activity, LinearLayout.VERTICAL);
		listView  = new mCheckableListView(activity, true);
	}

	/**
	 * Copies the ids instead of keeping the caller's list, then rebuilds the buttons.
	 */
	public void setIds(ArrayList<Integer> ids) {
		this.ids.clear();
		this.ids.addAll(ids);
		create();
	}

	public LinearLayout getView() {
		return root;
	}

	private void create() {
		// Clears the old buttons first so repeated setIds calls do not stack them.
		root.removeAllViews();
		for(final Integer id : ids) {
			
			Button button = new Button(activity);
			button.setText(TagCache.get(id).getFullName());
			button.setBackgroundColor(Color.TRANSPARENT);
			button.setTextColor(mColor.getTag_saucer_text_color());
			button.setGravity(Gravity.LEFT);
			root.addView(button);
			
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showMemoList(id);
				}

			});
		}
	}
	
	/**
	 * Holds the most recently opened dialog; each click replaces it.
	 */
	public static Dialog dialog;
	
	private void showMemoList(Integer id)
	{
		final LinearLayout root;

		// Saves the memo being edited before the search query and list are reset.
		activity.getMemoActivity().save();
		
		dialog = mView.createTitledDialog(activity, TagCache.get(id).getFullName(), R.layout.dialog_memo_list_launch_by_tag);
		listView.setNoNameInf(MemoForTagButtonNoName.getInstance());
		listView.removeAllChildren();

		SearchQueryForMemo.getInstance().clear();
		SearchQueryForMemo.getInstance().getSearchByTag().addTag(id);
		// Restarts paging from the first entry. offset is a static field, so it is shared by every
		// mCheckableListView.
		mCheckableListView.offset = 0;
		listView.loadList();

		root = dialog.findViewById(R.id.root);
		// The list and its footer go in at child positions 1 and 2 of the dialog's root, right
		// after its first child.
		root.addView(listView.getView(), 1);
		root.addView(listView.getFooterView(), 2);

		listView.setInfo();
		listView.setFontSize();

		dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Detaches the shared views so the next dialog can add them, since an Android view
				// that already has a parent cannot be added to another.
				root.removeView(listView.getView());
				root.removeView(listView.getFooterView());
			}
		});

		dialog.show();
	}
	
}
