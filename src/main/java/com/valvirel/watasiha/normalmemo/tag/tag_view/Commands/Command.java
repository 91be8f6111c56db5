/*
 * Base class for tag editor actions: execute runs the subclass step, saves any pending name edits
 * through the editor's Rename command, then reloads TagCache.
 */
package com.valvirel.watasiha.normalmemo.tag.tag_view.Commands;

import com.valvirel.watasiha.normalmemo.tag.TagCache;
import com.valvirel.watasiha.normalmemo.tag.tag_view.TagEditor;

public abstract class Command {

    TagEditor editor;

    Command(TagEditor e){
        editor = e;
    }

    public void execute(){
        subExecute();
        if(editor.getNameChangedList().size()>0) editor.getRename().execute();
        TagCache.load();
    }

    public abstract void subExecute();
}
