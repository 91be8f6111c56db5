/*
 * Watches one EditText, turns each text change into an UndoRedoCommand for its observer, and
 * applies undo and redo by swapping a command's texts back into the field. The three TextWatcher
 * callbacks run in order for each change. beforeTextChanged saves the replaced text, and
 * onTextChanged saves where the change starts and how long the new text is. afterTextChanged then
 * cuts out the new text and reports the pair.
 */
package com.valvirel.watasiha.normalmemo.UndoRedo;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class UndoRedoSubject implements TextWatcher {
    private UndoRedoTarget target;
    private UndoRedoObserver observer;
    private EditText editText;
    private int index=0;
    private String beforeReplacement="";
    private int count=0;

    public UndoRedoSubject(EditText editText){
        this.editText=editText;
        editText.addTextChangedListener(this);
    }
    void registerObserver(UndoRedoObserver observer) {
        this.observer=observer;
    }

    void setTarget(UndoRedoTarget target){
        this.target=target;
    }
    private void removeListener(){
        editText.removeTextChangedListener(this);
    }

    /**
     * The watcher is detached while the text is rewritten, so applying a command is not recorded
     * as a new edit.
     */
    void undo(UndoRedoCommand undoRedoCommand){
        removeListener();
        replace(undoRedoCommand.index,
                undoRedoCommand.afterReplacement,
                undoRedoCommand.beforeReplacement);
        editText.addTextChangedListener(this);
    }

    void redo(UndoRedoCommand undoRedoCommand){
        removeListener();
        replace(undoRedoCommand.index,
                undoRedoCommand.beforeReplacement,
                undoRedoCommand.afterReplacement);
        editText.addTextChangedListener(this);
    }

    /*overwrite entire text,set cursor to after replacement*/
    private void replace(final int index, String toReplace, String replacement) {
        String text=editText.getText().toString();
        String before=text.substring(0,index);
        String after=text.substring(index+toReplace.length());
        editText.setText(before+replacement+after);
        editText.requestFocus();
        editText.setSelection(before.length()+replacement.length());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        this.beforeReplacement=s.toString().substring(start,start+count);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.index=start;
        this.count=count;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Typing X over a selected b at index 1 records b as the text before and X as the text
        // after. A change whose new text equals the old text is not recorded.
        String afterReplacement=s.toString().substring(index,index+count);
        /*ignore no change*/
        if(!afterReplacement.equals(beforeReplacement)){
            UndoRedoCommand undoRedoCommand =UndoRedoCommand.getInstance(target,index, beforeReplacement, afterReplacement);
            observer.push(undoRedoCommand);
        }
    }
}
