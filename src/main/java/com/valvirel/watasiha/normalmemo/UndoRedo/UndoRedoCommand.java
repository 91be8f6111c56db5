/*
 * Holds one recorded text replacement: its target field, its start index and the text before and
 * after. Spent commands go into a shared static pool, so new edits can reuse them instead of
 * allocating.
 */
package com.valvirel.watasiha.normalmemo.UndoRedo;

import com.valvirel.watasiha.normalmemo.util.mUtil;

import java.util.Stack;

class UndoRedoCommand {
    UndoRedoTarget target;
    int index;
    String beforeReplacement;
    String afterReplacement;
    /**
     * Shared by every observer. Commands come back here when they are discarded and leave again
     * through getInstance.
     */
    private static final Stack<UndoRedoCommand> pool=new Stack<>();

    private UndoRedoCommand(UndoRedoTarget target, int index, String beforeReplacement, String afterReplacement) {
        this.target=target;
        this.index=index;
        this.beforeReplacement=beforeReplacement;
        this.afterReplacement=afterReplacement;
    }

    @Override
    public String toString() {
        // Fields are joined with commas, and both texts pass through mUtil.convertToUnicode. The
        // observer's load reverses this with convertToOriginal.
        return
                target.toString()+","
                 + index + ","
                 + mUtil.convertToUnicode(beforeReplacement)+","
                 + mUtil.convertToUnicode(afterReplacement);
    }

    /**
     * Reuses the most recently pooled command if there is one and overwrites all four fields, so a
     * command in the pool must no longer be held on any stack.
     */
    public static UndoRedoCommand getInstance(UndoRedoTarget target,int index,String beforeReplacement,String afterReplacement){
        if(pool.size()==0){
            return new UndoRedoCommand(target,index,beforeReplacement,afterReplacement);
        }
        UndoRedoCommand undoRedoCommand =pool.pop();
        undoRedoCommand.target=target;
        undoRedoCommand.index=index;
        undoRedoCommand.beforeReplacement=beforeReplacement;
        undoRedoCommand.afterReplacement=afterReplacement;
        return undoRedoCommand;
    }

    static void pushToPool(UndoRedoCommand undoRedoCommand){
        pool.push(undoRedoCommand);
    }
}
