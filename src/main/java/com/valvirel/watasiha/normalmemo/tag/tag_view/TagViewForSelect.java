/*
 * Tag tree node for choosing tags: each view loads its cached subtree, starts checked when the
 * selector's target already owns its id, and reports check and uncheck to TagSelector. Views that
 * start checked are added to selected_views directly instead of through select.
 */
package com.valvirel.watasiha.normalmemo.tag.tag_view;

import android.content.Context;
import android.view.View;

import com.valvirel.watasiha.normalmemo.tag.TagCache;
import com.valvirel.watasiha.normalmemo.tag.TagDatabase;
import com.valvirel.watasiha.normalmemo.util.mColor;

public class TagViewForSelect extends NestableView {

    /*object instance variables*/
    protected TagViewForSelect parent;
    private TagSelector tagSelector;

    /*for Root and TagDatabase data load*/
    public TagViewForSelect(Context context, TagSelector sourceSelector, TagViewForSelect PV, int id, String name){
        super(context,PV,id,name);
        this.id = id;
        this.parent = PV;

        this.tagSelector = sourceSelector;
        content.setText(name);
        if(TagCache.getChildCount(id)>0) loadChildren();

        /*setting initial attribute according to TargetMemoTagList*/
        if(sourceSelector.getTagIdsWhichTargetOwns().contains(id)) checkBox.setChecked(true);

        content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkBox.isChecked()) unCheck();
                else                     check();
            }
        });

        /*setting reference*/
        if(sourceSelector.getTagIdsWhichTargetOwns().contains(id)){
            sourceSelector.selected_views.add(this);
        }

        /*fiddling with colors*/
        mColor.setColorForTag(this);
    }

    /**
     * Same as the first constructor, except that children are loaded only when withChildren is
     * true, so false gives a single-node view.
     */
    public TagViewForSelect(Context context, TagSelector tagSelector, TagViewForSelect PV, int id, String name, boolean withChildren){
        super(context,PV,id,name);
        this.id = id;
        this.parent = PV;

        this.tagSelector = tagSelector;
        content.setText(name);
        if(withChildren){
            if(TagCache.getChildCount(id)>0) loadChildren();
        }

        /*setting initial attribute according to tagSelector*/
        if(tagSelector.getTagIdsWhichTargetOwns().contains(id)) checkBox.setChecked(true);

        content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkBox.isChecked()) unCheck();
                else                     check();
            }
        });

        /*setting reference*/
        if(tagSelector.getTagIdsWhichTargetOwns().contains(id)){
            tagSelector.selected_views.add(this);
        }

        /*fiddling with colors*/
        mColor.setColorForTag(this);
    }

    /*called to traverse the descendings recursively*/
    void loadChildren(){
        // Each child is built with the full constructor, which loads its own children in turn, so
        // the recursion stops at tags without cached children.
        for(TagCache tc:TagCache.get(id).getChildren()){
            addChild(new TagViewForSelect(context, tagSelector, TagViewForSelect.this, tc.getId(), tc.getName()));
        }
    }

    /*next two overloads for the target of addChild item*/
    public TagViewForSelect addChild(String name){
        // Takes its id from getMaxId, so the tag's database row must already exist.
        TagViewForSelect tv = addChild(
                new TagViewForSelect(context,
                        tagSelector,
                        TagViewForSelect.this,
                        TagDatabase.getInstance().getMaxId(),
                        name));
        // Shows the children, as addChild(tv) puts the view on screen only for children of the
        // root.
        showChildren();
        return tv;
    }

    public TagViewForSelect addChild(TagViewForSelect tv){
        // Children of the root are displayed at once; other children are only listed.
        if(tv.getParentId()==TagDatabase.ROOT_ID) childrenSaucer.addView(tv);
        childrenList.add(tv);
        descend.setText(getDescendString());
        return tv;
    }

    private void updateDescendingString(){
        descend.setText(getDescendString());
    }

    private void updateParentsDescendingString(){
        if(parent!=null) parent.updateDescendingString();
    }

    /**
     * Keeps the box and the selector's selection in step, unlike the constructors' direct
     * setChecked.
     */
    @Override public void   check() {checkBox.setChecked( true); tagSelector.select  (this);}
    @Override public void unCheck() {checkBox.setChecked(false); tagSelector.deselect(this);}
}
