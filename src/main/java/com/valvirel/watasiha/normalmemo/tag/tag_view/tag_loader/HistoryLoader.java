/*
 * Rebuilds a layout from the tag history: each id that TagDatabase returns becomes one
 * TagViewForSelect, labeled with the full name TagCache holds for that id, in the order the
 * history lists them.
 */
package com.valvirel.watasiha.normalmemo.tag.tag_view.tag_loader;

import android.content.Context;
import android.widget.LinearLayout;

import com.valvirel.watasiha.normalmemo.tag.TagCache;
import com.valvirel.watasiha.normalmemo.tag.TagDatabase;
import com.valvirel.watasiha.normalmemo.tag.tag_view.TagSelector;
import com.valvirel.watasiha.normalmemo.tag.tag_view.TagViewForSelect;

public class HistoryLoader implements TagViewLoaderForSelector {
    @Override
    public void execute(Context context, TagSelector tagSelector, LinearLayout layout) {
        // Clearing first keeps repeated calls from stacking copies.
        layout.removeAllViews();
        for (int full_name : TagDatabase.getInstance().getHistory()) {
            TagViewForSelect tag_view = new TagViewForSelect(context, tagSelector, null, full_name, TagCache.get(full_name).getFullName(), false);
            layout.addView(tag_view);
        }
    }
}
