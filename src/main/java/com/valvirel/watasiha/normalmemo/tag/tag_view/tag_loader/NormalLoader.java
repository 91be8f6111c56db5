/*
 * Adds a single TagViewForSelect for the root tag id, labeled "root", and empties that view's
 * saucer container so only the root entry shows.
 */
package com.valvirel.watasiha.normalmemo.tag.tag_view.tag_loader;

import android.content.Context;
import android.widget.LinearLayout;

import com.valvirel.watasiha.normalmemo.tag.TagDatabase;
import com.valvirel.watasiha.normalmemo.tag.tag_view.TagSelector;
import com.valvirel.watasiha.normalmemo.tag.tag_view.TagViewForSelect;

public class NormalLoader implements TagViewLoaderForSelector {

    @Override
    public void execute(Context context, TagSelector tagSelector, LinearLayout layout) {
        // Unlike the history loader, children already in the layout are kept.
        TagViewForSelect first = new TagViewForSelect(context, tagSelector, null, TagDatabase.ROOT_ID, "root");
        first.getSaucer().removeAllViews();//下下の階層なんていらない
        layout.addView(first);
    }
}
