/*
 * A full-screen dialog for editing the tag tree. It builds TagViewForEdit rows under a root whose
 * own row is hidden, and turns button clicks into Delete, AddChild, Move and Rename commands, each
 * built with this editor. select and deselect maintain selectedList, which getSelectedList
 * exposes. Delete, cut and move to root each require a non-empty selection. Renames are applied
 * when the dialog is dismissed, and closing then refreshes either the caller's label views or the
 * selector that opened the editor.
 */
package com.valvirel.watasiha.normalmemo.tag.tag_view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirel.watasiha.normalmemo.R;
import com.valvirel.watasiha.normalmemo.tag.TagCache;
import com.valvirel.watasiha.normalmemo.tag.TagDatabase;
import com.valvirel.watasiha.normalmemo.tag.tag_view.Commands.AddChild;
import com.valvirel.watasiha.normalmemo.tag.tag_view.Commands.Delete;
import com.valvirel.watasiha.normalmemo.tag.tag_view.Commands.Move;
import com.valvirel.watasiha.normalmemo.tag.tag_view.Commands.Rename;
import com.valvirel.watasiha.normalmemo.util.mView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class TagEditor{
    private Dialog dialog;
    private LinearLayout tags;
    private TagViewForEdit root ;
    private Context context;
    private Button add_to_root,
            move_to_root,delete;
    private Button cut_button;

    /**
     * Ids of renamed tags; because it is a set, a tag renamed twice is stored once.
     */
    private Set<Integer> nameChangedList;
    private Delete delete_command;
    AddChild addChild;
    Move move;
    private Rename rename;
    private ArrayList<TagViewForEdit> selectedList;

    /**
     * Raised by the cut button when something is selected; read through isCut and reset through
     * setCut.
     */
    private boolean cut = false;
    /**
     * Each pair links a list of tag ids to the label that shows their names. Only the public
     * constructor sets it.
     */
    private ArrayList<Pair<ArrayList<Integer>,TextView> > pairs_tag_ids_and_view;
    /**
     * The selector that opened this editor, or null when the editor was built from id-label pairs.
     */
    private TagSelector openedFrom;

    /**
     * findViews must run before load, because load adds the root to tags.
     */
    private TagEditor(Context context){
        this.context = context;
        dialog = mView.createNoTitleFullDialog(context,R.layout.dialog_tag_editor);
        constructCommands();
        findViews();
        setListener();
        load(context);

        selectedList = new ArrayList<>();
        nameChangedList = new HashSet<>();
        openedFrom = null;
    }

    private void constructCommands() {
        delete_command = new Delete(this);
        addChild = new AddChild(this);
        move = new Move(this);
        rename = new Rename(this);
    }

    public TagEditor(final Context context,
                     final ArrayList<Pair<ArrayList<Integer>, TextView>> pairs_tag_ids_and_views) {
        this(context);
        pairs_tag_ids_and_view = pairs_tag_ids_and_views;
    }

    TagEditor(Context c,TagSelector ts) {
        this(c);
        openedFrom = ts;
    }

    /**
     * Throws away the whole tree and builds a new root. clearDisappearingChildren drops views that
     * are still animating out, so none of them linger.
     */
    public void reload(){
        this.tags.removeAllViews();
        this.tags.clearDisappearingChildren();
        load(context);
    }


    /**
     * loads root
     */
    private void load(Context c) {
        // ===   root   ===
        root = new TagViewForEdit(
                c,this,null,
                TagDatabase.ROOT_ID,
                "root"
                );
        // With the root's row removed, only its children container is on screen, so the root has
        // no checkbox, label or button.
        root.saucer.removeAllViews();
        tags.addView(root);
    }

    void loadChildren(TagViewForEdit view){
        // Builds one edit row for each child that TagCache holds for this node and attaches it
        // through addChild; only one level is loaded per call.
        for(TagCache t : TagCache.get(view.getId()).getChildren()){
            createForLoad(view,t.getId(),t.getName());
        }
    }


    private TagViewForEdit createForLoad(final TagViewForEdit parent, final int id, final String name){
        NestableView r = new TagViewForEdit(context,this,parent,id,name);
        // addChild returns the view it was given, so the cast back to TagViewForEdit holds.
        return (TagViewForEdit) parent.addChild(r);
    }



    private void findViews(){
        tags = dialog.findViewById(R.id.tags_saucer);
        delete = dialog.findViewById(R.id.delete);
        cut_button = dialog.findViewById(R.id.cut);
        move_to_root = dialog.findViewById(R.id.move_to_root);
        add_to_root = dialog.findViewById(R.id.add_to_root);
    }

    private void setListener(){


        // Deleting asks for confirmation first; with nothing selected it only shows a toast.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedList.size() > 0){
                    new AlertDialog.Builder(context).setTitle(context.getString(R.string.dialog_delete_tag_title))
                            .setMessage(context.getString(R.string.dialog_delete_tag_message))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Cancel in the selector restores initialSelectedTagIds, so deleted
                            // tags and all their descendants are removed from it first, and from
                            // the target's own list. This reads TagCache, so it stays before
                            // delete_command.execute().
                            if(openedFrom != null){
                                for(TagViewForEdit tagViewForEdit : selectedList){
                                    openedFrom.getInitialSelectedTagIds().removeAll(
                                            TagCache.get(tagViewForEdit.getId()).getDescendantIds()
                                    );
                                    // Integer.valueOf makes remove match by value; a plain int
                                    // would pick remove(int index) and drop whatever sits at that
                                    // position.
                                    openedFrom.getInitialSelectedTagIds().remove(
                                            Integer.valueOf(tagViewForEdit.getId())
                                    );
                                    openedFrom.getTagIdsWhichTargetOwns().removeAll(
                                            TagCache.get(tagViewForEdit.getId()).getDescendantIds()
                                    );
                                    openedFrom.getTagIdsWhichTargetOwns().remove(
                                            Integer.valueOf(tagViewForEdit.getId())
                                    );
                                }
                            }
                            delete_command.execute();
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();
                }else {
                    Toast.makeText(context,context.getString(R.string.select_targets_first),Toast.LENGTH_SHORT).show();
                }
            }
        });


        cut_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cutting moves nothing yet: it only raises the flag and prompts for a
                // destination.
                if(selectedList.size() > 0){
                    cut = true;
                    Toast.makeText(context,context.getString(R.string.select_target),Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(context,context.getString(R.string.select_targets_first),Toast.LENGTH_SHORT).show();
                }
            }
        });


        move_to_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedList.size() > 0){
                    // Moves the whole selection to the top level by making the root the target.
                    move.setTarget(root);
                    move.execute();
                }else {
                    Toast.makeText(context,context.getString(R.string.select_targets_first),Toast.LENGTH_SHORT).show();
                }
            }
        });

        add_to_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding at the top level needs no selection, so there is no empty check here.
                addChild.setTarget(root);
                addChild.execute();
            }
        });


        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing fires the dismiss listener, which applies renames; an opening
                // selector, if any, is then reloaded to show the edited tree.
                dialog.dismiss();
                if(openedFrom != null){
                    openedFrom.reload();
                }
            }
        });





        // Runs on every dismissal, from OK or from closeDialog, so pending renames are applied
        // however the editor closes.
        dialog.setOnDismissListener( new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                rename.execute();
                // An editor opened from a selector leaves the pairs null and skips the label
                // update.
                if(pairs_tag_ids_and_view != null) {
                    updateTagsAppearance();
                }
            }
        });

    }

    private void updateTagsAppearance(){
        ArrayList<String> a = new ArrayList<>();
        for(Pair<ArrayList<Integer> , TextView> p :pairs_tag_ids_and_view) {
            // One name list is reused for every pair, so it is cleared each time.
            a.clear();
            // Pruning to the ids still in TagCache drops tags deleted in this session. For
            // example, ids [3, 7] with tag 7 deleted become [3], and the label shows a space
            // followed by tag 3's full name. Joining with a newline plus a space gives every name
            // the same leading space.
            p.first.retainAll(TagCache.getIdsList());
            for (int id : p.first) {
                a.add(TagCache.get(id).getFullName());
            }
            p.second.setText(" " + TextUtils.join("\n ", a));
        }
    }

    public void show(){
        dialog.show();
    }


    /**
     * Appends without a duplicate check; deselect removes the first equal entry.
     */
    public void select(TagViewForEdit v){
        selectedList.add(v);
    }

    void deselect(TagViewForEdit v){
        selectedList.remove(v);
    }



    boolean isCut(){
        return cut;
    }

    void addToNameChangedList(Integer id){
        nameChangedList.add(id);
    }

    public ArrayList<TagViewForEdit> getSelectedList() {
        return selectedList;
    }

    public Context getContext() {
        return context;
    }

    public void setCut(boolean bln) {
        cut = bln;
    }

    public Set<Integer> getNameChangedList(){
        return nameChangedList;
    }

    public Rename getRename(){
        return rename;
    }

    public void closeDialog() {
        dialog.dismiss();
    }
}
