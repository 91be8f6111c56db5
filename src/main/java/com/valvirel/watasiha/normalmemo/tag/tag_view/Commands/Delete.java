/*
 * Removes every selected tag view from the tree, deletes each tag and its descendants from the
 * database, and empties the editor's selection.
 */
package com.valvirel.watasiha.normalmemo.tag.tag_view.Commands;

import com.valvirel.watasiha.normalmemo.tag.TagDatabase;
import com.valvirel.watasiha.normalmemo.tag.tag_view.TagEditor;
import com.valvirel.watasiha.normalmemo.tag.tag_view.TagViewForEdit;

import java.util.ArrayList;

public class Delete extends Command {

    public Delete(TagEditor editor) { super(editor); }

    @Override
    public void subExecute() {
        // unCheck calls the editor's deselect while the loop runs, so the loop walks a snapshot
        // instead of the live selected list.
        ArrayList copy = new ArrayList();
        copy.addAll(editor.getSelectedList());
        for(Object o:copy){
            TagViewForEdit tv = (TagViewForEdit)o;
            delete(tv);
            TagDatabase.getInstance().deleteWithDescendants(tv.getId());
        }
        editor.getSelectedList().clear();
    }

    private void delete(TagViewForEdit tv){
        tv.removeFromParent();
        tv.unCheck(); /*unchecking keep track of TagEditor..*/
    }
}
