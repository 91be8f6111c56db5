/*
 * A full-screen dialog for choosing the tags of one target object, with the tree filled in by a
 * pluggable loader. select and deselect change the target's tag list immediately. The ids the
 * target held when the dialog opened are kept in initialSelectedTagIds so Cancel can put them
 * back. Each close rewrites the optional text view with the full names of the tags the target
 * still has. The constructor builds and shows the dialog, and Edit opens a TagEditor that reloads
 * this selector when its OK is pressed.
 */
package com.valvirel.watasiha.normalmemo.tag.tag_view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirel.watasiha.normalmemo.R;
import com.valvirel.watasiha.normalmemo.tag.HasTagObject;
import com.valvirel.watasiha.normalmemo.tag.TagAttachableObject;
import com.valvirel.watasiha.normalmemo.tag.TagCache;
import com.valvirel.watasiha.normalmemo.tag.TagDatabase;
import com.valvirel.watasiha.normalmemo.tag.tag_view.tag_loader.NormalLoader;
import com.valvirel.watasiha.normalmemo.tag.tag_view.tag_loader.TagViewLoaderForSelector;
import com.valvirel.watasiha.normalmemo.util.mView;

import java.util.ArrayList;

public class TagSelector {
    private Dialog dialog;
    private LinearLayout tags;
    private TextView tagsSaucer;
    private Activity activity;
    /**
     * Replaced with a new empty list on every reload before the loader runs; showSelected walks it
     * afterwards.
     */
    public ArrayList<TagViewForSelect> selected_views;
    private ArrayList<Integer> initialSelectedTagIds = new ArrayList<>();
    private HasTagObject target;
    private TagAttachableObject attachableObject = null;
    TagViewLoaderForSelector tagViewLoaderForSelector;

    /**
     * Label separator: each name after the first starts on a new line with one leading space.
     */
    public static final String NEWLINE_CHAR="\n ";

    public TagSelector(
            Activity activity,
            HasTagObject object ,
            TextView tags,
            TagViewLoaderForSelector tagViewLoaderForSelector
    ){

        // target must be set before constructorHelper, which takes the snapshot from its tag list.
        target = object;

        constructorHelper(activity,tags,tagViewLoaderForSelector);
    }

    public TagSelector(Activity c,
                       TagAttachableObject object,
                       TextView t,
                       TagViewLoaderForSelector tvls) {
        attachableObject = object;
        target = object;

        // Refreshes the object's list from the database before the snapshot, so Cancel restores
        // the stored tags.
        object.getTagIdsList().clear();
        object.getTagIdsList().addAll(TagDatabase.getInstance().getIdList(object));
        constructorHelper(c,t,tvls);
    }

    /**
     * The snapshot is taken before any selection change can happen. findViews runs before
     * setListener and reload because both use the dialog's views, and the dialog is shown last.
     */
    private void constructorHelper(Activity c, TextView t, TagViewLoaderForSelector tvls) {
        activity = c;
        tagsSaucer = t;

        tagViewLoaderForSelector = tvls;

        initialSelectedTagIds.clear();
        initialSelectedTagIds.addAll(target.getTagIdsList());

        dialog = mView.createNoTitleFullDialog(c,R.layout.dialog_select_tag);
        findViews();
        setListener();
        reload();
        dialog.show();
    }

    private void load(Context context) {
        tagViewLoaderForSelector.execute(context,this,tags);
    }

    void reload(){
        tags.removeAllViews();
        selected_views = new ArrayList<>();
        this.load(activity);
        // Only the normal loader has its selected rows expanded.
        if(tagViewLoaderForSelector instanceof NormalLoader) {
            showSelected();
        }
    }

    private void showSelected(){
        for(TagViewForSelect tagViewForSelect : selected_views) {
            NestableView parent = tagViewForSelect.getmParent();
            // Climbs from each selected row's parent toward the root and expands every ancestor on
            // the way, so the row becomes visible. It stops at the root, whose children are put on
            // screen when they are attached, so each chain must reach a node whose id is ROOT_ID.
            while (parent.getId()!= TagDatabase.ROOT_ID) {
                parent.showChildren();
                parent = parent.getmParent();
            }
        }
    }

    private void findViews(){
        tags = dialog.findViewById(R.id.tags_saucer);
    }

    private void setListener(){
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts back the tag ids the target had when the dialog opened, then empties the
                // snapshot.
                target.setTags(initialSelectedTagIds);
                initialSelectedTagIds.clear();
                dialog.dismiss();
            }
        });


        dialog.findViewById(R.id.edit_tag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // create tag editor.
                new TagEditor(activity,TagSelector.this).show();
            }
        });


        // Both OK and Cancel dismiss the dialog, so the label is refreshed on either path.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                updateTagsAppearance();
            }
        });

    }

    public ArrayList<Integer> getTagIdsWhichTargetOwns() {
        return target.getTagIdsList();
    }

    ArrayList<Integer> getInitialSelectedTagIds() {
        return initialSelectedTagIds;
    }


    void select(TagViewForSelect tagViewForSelect) {
        target.addTag(tagViewForSelect.getId());
    }

    void deselect(TagViewForSelect tagViewForSelect) {
        target.removeTag(tagViewForSelect.getId());
    }

    private void updateTagsAppearance(){
        // Drops ids of tags that are no longer in TagCache, such as tags deleted in the editor,
        // before their names are looked up.
        target.getTagIdsList().retainAll(TagCache.getIdsList());
        ArrayList<String> a = new ArrayList<>();
        for(int id : getTagIdsWhichTargetOwns()){
            a.add(TagCache.get(id).getFullName());
        }
        // Without a text view, only the id list is pruned.
        if(null != tagsSaucer){
            tagsSaucer.setText(" "+TextUtils.join(NEWLINE_CHAR,a));
        }
    }

    public Button getOkButton() {
        // Looks the button up on each call instead of keeping a reference.
        return dialog.findViewById(R.id.ok) ;
    }

    public Dialog getDialog() {
        return dialog;
    }
}
