/*
 * Pastes the cut selection under a target tag. Each selected view is checked against cycles and
 * the level limit, reattached in the view tree, and given its new parent id in the database.
 * Rejected views are only unchecked, with a toast, and cut mode ends either way.
 */
package com.valvirel.watasiha.normalmemo.tag.tag_view.Commands;

import android.content.ContentValues;
import android.widget.Toast;

import com.valvirel.watasiha.normalmemo.Database.Columns;
import com.valvirel.watasiha.normalmemo.R;
import com.valvirel.watasiha.normalmemo.tag.TagDatabase;
import com.valvirel.watasiha.normalmemo.tag.tag_view.TagEditor;
import com.valvirel.watasiha.normalmemo.tag.tag_view.TagViewForEdit;

import java.util.ArrayList;

public class Move extends Command {

    private TagViewForEdit target;

    public Move(TagEditor editor) { super(editor); }

    public void setTarget(TagViewForEdit tve) { target = tve; }

    @Override
    public void subExecute() {
        // Snapshot, since unCheck inside moveHierarchy calls back into the editor's deselect while
        // this loop runs.
        ArrayList copy = new ArrayList();
        copy.addAll(editor.getSelectedList());
        ContentValues cv = new ContentValues();
        for (Object o : copy) {
            TagViewForEdit tv = (TagViewForEdit) o;
            /*the stored parent only changes when the view was actually moved*/
            if (!moveHierarchy(tv, target)) continue;
            cv.clear();
            cv.put(Columns.getParentId(), target.getId());
            TagDatabase.getInstance().update(tv.getId(), cv);
        }
        editor.getSelectedList().clear();
        editor.setCut(false);
    }

    private boolean moveHierarchy(TagViewForEdit tv, TagViewForEdit pp) {
        if(tv.isAscendantOf(pp) || tv==pp){
            Toast.makeText(editor.getContext(), editor.getContext().getString(R.string.cant_move_to_descendant), Toast.LENGTH_SHORT).show();
            tv.unCheck();
            return false;
        }
        // Depth counts the levels below tv, so tv's deepest leaf would land at pp level + 1 +
        // depth; e.g. pp at level 3 with depth 2 gives 5 < 6 and is allowed, while depth 3 gives 6
        // and is refused.
        if (pp.getLevel() + tv.getDepth() < TagViewForEdit.LIMIT_LEVEL) {
            tv.changeParent(pp);
            tv.unCheck();
            pp.hideChildren(); /*refresh the displayed children*/
            pp.showChildren();
            return true;
        }
        else {
            Toast.makeText(editor.getContext(), editor.getContext().getString(R.string.exceed_limit), Toast.LENGTH_SHORT).show();
            tv.unCheck();
            return false;
        }
    }
}
