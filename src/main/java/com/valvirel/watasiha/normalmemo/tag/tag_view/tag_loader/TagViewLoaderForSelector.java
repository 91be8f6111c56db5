/*
 * Common call through which each loader fills a LinearLayout with tag views for a TagSelector;
 * implementations differ in what they list.
 */
package com.valvirel.watasiha.normalmemo.tag.tag_view.tag_loader;

import android.content.Context;
import android.widget.LinearLayout;

import com.valvirel.watasiha.normalmemo.tag.tag_view.TagSelector;

public interface TagViewLoaderForSelector {
    public void execute(Context context, TagSelector tagSelector, LinearLayout layout);

}
