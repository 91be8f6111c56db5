/*
 * Command that adds an empty-named child under a chosen tag view by writing the database row and
 * then the matching view.
 */
package com.valvirel.watasiha.normalmemo.tag.tag_view.Commands;

import com.valvirel.watasiha.normalmemo.tag.TagDatabase;
import com.valvirel.watasiha.normalmemo.tag.tag_view.TagEditor;
import com.valvirel.watasiha.normalmemo.tag.tag_view.TagViewForEdit;

public class AddChild extends Command{

    private TagViewForEdit target;

    public AddChild(TagEditor editor) { super(editor); }

    public void setTarget(TagViewForEdit tve){target = tve;}

    @Override
    public void subExecute() {
        // The row goes in before the view, because the view takes its id from getMaxId.
        TagDatabase.getInstance().create(target.getId(),"");
        target.addChild("");
    }

}
