/*
 * Writes the cached name of every tag id the editor marked as edited to the database.
 */
package com.valvirel.watasiha.normalmemo.tag.tag_view.Commands;

import android.content.ContentValues;

import com.valvirel.watasiha.normalmemo.Database.Columns;
import com.valvirel.watasiha.normalmemo.tag.TagCache;
import com.valvirel.watasiha.normalmemo.tag.TagDatabase;
import com.valvirel.watasiha.normalmemo.tag.tag_view.TagEditor;

public class Rename extends Command {

    private ContentValues cv = new ContentValues();

    public Rename(TagEditor editor) { super(editor); }

    @Override
    public void subExecute() {
        for (int id : editor.getNameChangedList()) {
            cv.clear();
            cv.put(Columns.getName(), TagCache.getName(id));
            TagDatabase.getInstance().update(id, cv);
        }
        // Clearing also ends the chain: this execute goes through Command.execute, which runs
        // Rename again whenever this list is still non-empty.
        editor.getNameChangedList().clear();
    }
}
