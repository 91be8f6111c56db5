package com.valvirel.watasiha.normalmemo.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

/**
 * Item click callback that also receives the Context, so implementers need not hold one.
 */
public interface ListViewItemClicked {
    void onItemClick(
            Context context,
            AdapterView<?> parent, //The AbsListView where the click happened
            View view,//The view within the AbsListView that was clicked
            int position,//The position of the view in the list
            long id//The row id of the item that was clicked
    );
}
