/*
 * Keeps the undo and redo history for a title field and a body field, each watched by an
 * UndoRedoSubject that reports its edits through push. Undo pops a command from toBeUndo, hands it
 * to the subject named by its target and moves it to toBeRedo; redo does the reverse. Discarded
 * commands go back to the UndoRedoCommand pool. The undo and redo buttons are tinted yellow while
 * their stack holds commands and gray when it is empty, and the whole history can be written to
 * and read back from UndoRedoDB.
 */
package com.valvirel.watasiha.normalmemo.UndoRedo;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.valvirel.watasiha.normalmemo.Database.UndoRedoDB;
import com.valvirel.watasiha.normalmemo.MainActivity;
import com.valvirel.watasiha.normalmemo.R;
import com.valvirel.watasiha.normalmemo.util.mUtil;

import java.util.Stack;

public class UndoRedoObserver {
    /**
     * Most commands kept on toBeUndo; beyond this, the oldest are dropped from the bottom.
     */
    private final int limit =100;
    private ImageView undo_button;
    private ImageView redo_button;
    private Stack<UndoRedoCommand> toBeRedo=new Stack<>();
    private Stack<UndoRedoCommand> toBeUndo=new Stack<>();
    private UndoRedoSubject titleSubject;
    private UndoRedoSubject bodySubject;

    /**
     * Registers itself with both subjects and tags each one, so every command they produce names
     * the field it came from.
     */
    public UndoRedoObserver(UndoRedoSubject titleSubject,UndoRedoSubject bodySubject){
        this.titleSubject=titleSubject;
        this.bodySubject=bodySubject;
        titleSubject.registerObserver(this);
        bodySubject.registerObserver(this);
        titleSubject.setTarget(UndoRedoTarget.TITLE);
        bodySubject.setTarget(UndoRedoTarget.BODY);
    }

    /**
     * Creates the button on the first call and returns the same one afterwards.
     */
    public ImageView getUndoButton(MainActivity context){
        if(undo_button==null){
            undo_button=new ImageView(context);
            undo_button.setImageResource(R.drawable.ic_undo);
            setEmptyColor(undo_button);
            undo_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    undo();
                }
            });
        }
        return undo_button;
    }

    public ImageView getRedoButton(MainActivity context){
        if(redo_button==null){
            redo_button=new ImageView(context);
            redo_button.setImageResource(R.drawable.ic_redo);
            setEmptyColor(redo_button);
            redo_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    redo();
                }
            });
        }
        return redo_button;
    }
    /**
     * Does nothing when the history is empty. The command is routed by its target, so a TITLE
     * command only touches the title field.
     */
    private void undo(){
        if(toBeUndo.size()>0){
            UndoRedoCommand undoRedoCommand =pop(toBeUndo);
            if(undoRedoCommand.target==UndoRedoTarget.TITLE){
                titleSubject.undo(undoRedoCommand);
            }else{
                bodySubject.undo(undoRedoCommand);
            }
            push(toBeRedo, undoRedoCommand);
        }
    }
    private void redo(){
        if(toBeRedo.size()>0){
            UndoRedoCommand undoRedoCommand =pop(toBeRedo);
            if(undoRedoCommand.target==UndoRedoTarget.TITLE){
                titleSubject.redo(undoRedoCommand);
            }else{
                bodySubject.redo(undoRedoCommand);
            }
            push(toBeUndo, undoRedoCommand);
        }
    }
    /**
     * Called by a subject for each new edit. Any pending redo steps are discarded first, since
     * they no longer follow from the current text. Past 100 steps the oldest one, at index 0 of
     * the stack, goes back to the pool. The count then stays at 100, so the button color does not
     * change.
     */
    void push(UndoRedoCommand undoRedoCommand){
        pushAllToPool(toBeRedo);
        push(toBeUndo, undoRedoCommand);
        if(toBeUndo.size()>limit){
            UndoRedoCommand.pushToPool(toBeUndo.remove(0));
        }
    }

    private void pushAllToPool(Stack<UndoRedoCommand> stack) {
        while(!stack.isEmpty()){
            UndoRedoCommand.pushToPool(pop(stack));
        }
    }

    /**
     * Recycles both stacks and clears the stored history in UndoRedoDB.
     */
    public void finishSession(){
        pushAllToPool();
        UndoRedoDB.getInstance().clear();
        Log.e("undoredoobserver","finishSession");
    }

    /*save all steps of undo and redo to db*/
    public void save(int id,long finishAt){
        // Both stacks are kept as they are. Commands are written top first, as
        // "toBeUndo=c;c;\ntoBeRedo=c;".
        StringBuilder undo_redo=new StringBuilder();
        // Example: if undo holds a then b, with b on top, and redo holds c, the text is
        // toBeUndo=b;a; then a line break, then toBeRedo=c;.
        undo_redo.append("toBeUndo");
        undo_redo.append("=");
        int size=toBeUndo.size();
        UndoRedoCommand undoRedoCommand;
        for(int i=0;i<size;i++){
            undoRedoCommand=toBeUndo.get(size-1-i);
            undo_redo.append(undoRedoCommand.toString());
            undo_redo.append(";");
        }
        undo_redo.append("\n");
        undo_redo.append("toBeRedo");
        undo_redo.append("=");
        size=toBeRedo.size();
        for(int i=0;i<size;i++){
            undoRedoCommand=toBeRedo.get(size-1-i);
            undo_redo.append(undoRedoCommand.toString());
            undo_redo.append(";");
        }
        UndoRedoDB.getInstance().rewrite(id,finishAt,undo_redo.toString());
    }

    /*load all steps of undo and redo*/
    public void load(int id,long finishAt){
        // The current history is recycled first, so the loaded steps replace it instead of adding
        // to it.
        pushAllToPool();
        String undo_and_redo=UndoRedoDB.getInstance().select(id,finishAt);
        // An empty result means nothing was stored for this id and finishAt, and both stacks stay
        // empty.
        if(!undo_and_redo.equals("")){
            // Text written by save has the undo half on the first line and the redo half on the
            // second.
            String to_be_undo=undo_and_redo.split("\n")[0];
            String to_be_redo=undo_and_redo.split("\n")[1];
            push(toBeUndo, to_be_undo);
            push(toBeRedo, to_be_redo);
        }
    }

    private void pushAllToPool() {
        pushAllToPool(toBeRedo);
        pushAllToPool(toBeUndo);
    }

    private void push(Stack<UndoRedoCommand> stack, String saved_steps) {
        // A half with no commands, such as toBeRedo=, splits into one part and is skipped.
        if(saved_steps.split("=").length>1){
            String[] all_steps=saved_steps.split("=")[1].split(";");
            // Entries were saved top first, so walking them backwards pushes the bottom command
            // first and rebuilds the original stack order.
            for(int i=all_steps.length-1;i>-1;i--){
                String each_step=all_steps[i];
                String[] component=each_step.split(",");
                UndoRedoTarget target=UndoRedoTarget.BODY;
                // String.split drops trailing empty fields, so a step whose last texts serialize
                // to nothing has fewer parts, and the missing texts become empty strings.
                String before_replacement=component.length>=3?mUtil.convertToOriginal(component[2]):"";
                String after_replacement=component.length>=4?mUtil.convertToOriginal(component[3]):"";
                // Any target other than TITLE is treated as BODY.
                if(component[0].equals(UndoRedoTarget.TITLE.toString())){
                    target=UndoRedoTarget.TITLE;
                }
                /*push also updates the button color of the given stack*/
                push(stack, UndoRedoCommand.getInstance(target,
                        Integer.parseInt(component[1]),
                        before_replacement,
                        after_replacement));
            }
        }
    }

    /**
     * Tints the matching button only when the stack goes from empty to one command, the only push
     * that changes its state.
     */
    private void push(Stack<UndoRedoCommand> stack, UndoRedoCommand undoRedoCommand) {
        stack.push(undoRedoCommand);
        if(stack.size()==1){
            if(stack==toBeUndo){
                setNotEmptyColor(undo_button);
            }else{
                setNotEmptyColor(redo_button);
            }
        }
    }
    /**
     * Turns the matching button gray when the pop leaves the stack empty. Callers check for an
     * empty stack first, since Stack.pop throws on one.
     */
    private UndoRedoCommand pop(Stack<UndoRedoCommand> stack){
        UndoRedoCommand undoRedoCommand =stack.pop();
        if(stack.isEmpty()){
            if(stack==toBeUndo){
                setEmptyColor(undo_button);
            }else{
                setEmptyColor(redo_button);
            }
        }
        return undoRedoCommand;
    }

    /**
     * Buttons are created lazily, so the tint is skipped while a button does not exist yet.
     */
    private void setNotEmptyColor(ImageView button){
        if(button!=null) button.setColorFilter(Color.YELLOW);
    }

    private void setEmptyColor(ImageView button){
        if(button!=null) button.setColorFilter(Color.GRAY);
    }
}
