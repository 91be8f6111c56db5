/*
 * Editable node in the tag tree: each view holds a checkbox, a name field, a descendant toggle and
 * a + button, and asks the editor to load its subtree when constructed. Clicks select or deselect
 * through TagEditor, paste a cut selection here through the editor's move command, or add a child
 * through its addChild command. Name edits go into TagCache and are queued for the Rename command.
 * Moves keep the view containers, childrenList and parent references in step, and getLevel and
 * getDepth enforce LIMIT_LEVEL.
 */
package com.valvirel.watasiha.normalmemo.tag.tag_view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirel.watasiha.normalmemo.R;
import com.valvirel.watasiha.normalmemo.tag.TagCache;
import com.valvirel.watasiha.normalmemo.tag.TagDatabase;
import com.valvirel.watasiha.normalmemo.util.mColor;
import com.valvirel.watasiha.normalmemo.util.mUtil;
import com.valvirel.watasiha.normalmemo.util.mView;

import java.util.HashSet;

public class TagViewForEdit extends NestableView {

    /*object instance variables*/
    private TagViewForEdit parent;
    private TagEditor tagEditor;
    /**
     * Highest level a tag may occupy, counting direct children of the root as level 1.
     */
    public static final int LIMIT_LEVEL = 6;
    private Button addChild_button;

    protected TagViewForEdit(Context context){super(context);}
    private TagViewForEdit(Context context, String name){super(context,name);}

    /*for Root and TagDatabase data load*/
    TagViewForEdit(Context context, TagEditor TE, TagViewForEdit PV, int id, String name){
        super(context,PV,id,name);
        this.id = id;
        parent = PV;
        content.setText(name);
        addChild_button.setText("+");
        // If the text watcher is already attached, the setText above ran while tagEditor was still
        // null, so the loaded name is not queued as a rename.
        tagEditor = TE;
        // Only tags that have cached children ask the editor to load them.
        if(TagCache.getChildCount(id)>0) TE.loadChildren(this);
        /*fiddling with colors*/
        mColor.setColorForTag(this);
    }

    /*Initial view creation, subject to extension*/
    protected void constructViews(Context context){
        checkBox = new CheckBox(context);
        content =  new EditText(context);
        descend = new TextView(context);
        addChild_button = new Button(context);
        paddingAndChildrenSaucer = mView.makeLinearLayout(context, LinearLayout.HORIZONTAL);
        childrenSaucer = mView.makeLinearLayout(context,LinearLayout.VERTICAL);
        saucer = mView.makeLinearLayout(context, LinearLayout.HORIZONTAL);
    }

    /*LayoutParams, subject to extension*/
    protected void setLayout(){
        this.setLayoutParams(slp);
        this.setOrientation(LinearLayout.VERTICAL);

        paddingAndChildrenSaucer.setLayoutParams(slp);
        childrenSaucer.setLayoutParams(slp);
        saucer.setLayoutParams(slp);

        descend.setGravity(Gravity.CENTER);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setInputType(InputType.TYPE_CLASS_TEXT);
        content.setTypeface(Typeface.DEFAULT,Typeface.NORMAL);
        content.setPadding(0, 1, 0, 1);

        // Weights 1 (checkbox) + 17 (name) + 1 (descend) + 1 (button) fill this sum of 20.
        saucer.setWeightSum(20);
        saucer.setPadding(1,1,1,1);

        setWeight();

        saucer.addView(checkBox, cblp);
        saucer.addView(content, contlp);
        saucer.addView(descend, desclp);
        saucer.addView(addChild_button, desclp);

        // Children of the root sit flush left; every deeper saucer adds 50 px, so the indentation
        // grows with nesting.
        int offset = id == TagDatabase.ROOT_ID ? 0 : 50 ;
        paddingAndChildrenSaucer.setPadding(offset,0,0,0);
        paddingAndChildrenSaucer.addView(childrenSaucer);

        addView(saucer);
        addView(paddingAndChildrenSaucer);
    }

    protected void setWeight(){
        cblp.weight = 1;
        contlp.weight = 17;
        desclp.weight = 1;
    }

    protected void setListener() {
        content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                /*Pasting for move operation*/
                if(tagEditor.isCut()){
                    tagEditor.move.setTarget(TagViewForEdit.this);
                    tagEditor.move.execute();
                    return;
                }
                /*Normal selection behaviour*/
                if (checkBox.isChecked()) unCheck();
                else                      check  ();
            }
        });

        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click has already toggled the box, so its state is the new one to apply.
                if (!checkBox.isChecked()) unCheck();
                else                       check();
            }
        });

        descend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Expands only when there are children and none are displayed; any other click
                // collapses.
                if(childrenList.size()>0 && childrenSaucer.getChildCount()==0) {
                    showChildren();
                }
                else childrenSaucer.removeAllViews();
                descend.setText(getDescendString());
            }
        });

        addChild_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A child of this view would get level getLevel() + 1, so a view at level 5 may
                // still add (child at 6) while a view at level 6 may not.
                if(getLevel()< LIMIT_LEVEL){
                    tagEditor.addChild.setTarget(TagViewForEdit.this);
                    tagEditor.addChild.execute();
                }else Toast.makeText(context, context.getString(R.string.exceed_limit), Toast.LENGTH_SHORT).show();
            }
        });

        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Views built without an editor ignore edits; otherwise the id is queued and the
                // cache holds the new name until Rename writes it.
                if(tagEditor != null){
                    tagEditor.addToNameChangedList(id);
                    TagCache.setName(id, getText());
                }
            }
        });
    }

    /*next two overloads for the target of addChild command*/
    public TagViewForEdit addChild(String name){
        // The id is read from getMaxId, so the database row has to exist first, as
        // AddChild.subExecute creates it.
        TagViewForEdit tv = addChild(
                new TagViewForEdit(context,
                        tagEditor,
                        this,
                        TagDatabase.getInstance().getMaxId(),
                        name));
        tv.content.setHint("Name");
        // Needed because addChild(tv) puts the view on screen only for children of the root.
        showChildren();
        tv.content.requestFocus();
        return tv;
    }

    TagViewForEdit addChild(TagViewForEdit tv){
        // Children of the root go on screen at once; others are only listed until showChildren
        // displays them.
        if(tv.getParentId()==TagDatabase.ROOT_ID) childrenSaucer.addView(tv);
        childrenList.add(tv);
        descend.setText(getDescendString());
        return tv;
    }

    public void changeParent(TagViewForEdit NV){
        // Detaching first means the view has no parent when addView runs, which Android requires.
        removeFromParent();
        toBeAChild(NV);
    }

    /*just a changeParent submemo*/
    private void updateDescendingString(){
        descend.setText(getDescendString());
    }

    private void updateParentsDescendingString(){
        if(parent!=null) parent.updateDescendingString();
    }

    private void toBeAChild(TagViewForEdit NV){
        NV.childrenSaucer.addView(this);
        NV.childrenList.add(this);
        NV.updateDescendingString();
        parent = NV;
    }

    private void updateChildrensParent(){
        for(NestableView tv:childrenList){
            tv.parent = this;
        }
    }

    /*children's parent references are refreshed whenever they are shown*/
    @Override
    public void showChildren() {
        super.showChildren();
        updateChildrensParent();
    }

    public void removeFromParent(){
        // Needs a parent; the root view has none.
        parent.childrenSaucer.removeView(this);
        parent.childrenList.remove(this);
        updateParentsDescendingString();
    }

    public boolean isAscendantOf(TagViewForEdit tv){
        // Walks up from tv's parent and returns true when this view is met and false at the top,
        // so a view is not its own ascendant.
        TagViewForEdit pParent = tv.parent;
        if(pParent==null) return false;
        else if(pParent==TagViewForEdit.this) return true;
        else return isAscendantOf(pParent);
    }

    @Override public void   check() {checkBox.setChecked( true); tagEditor.select  (this);}
    @Override public void unCheck() {checkBox.setChecked(false); tagEditor.deselect(this);}

    /*children hierarchy level*/
    public int getLevel(){
        // Counts steps up to the root: a direct child of the root is 1 and its child is 2. A chain
        // that never meets the root, including the root itself, gives 0.
        NestableView mNV = getmParent();
        int level = 1;
        while(mNV!=null){
            if(mNV.getId()==TagDatabase.ROOT_ID) break;
            level ++;
            mNV = mNV.getmParent();
        }
        return (mNV==null)? 0 : level;
    }

    /*actualHierarchyDepth*/
    public int getDepth(){
        int level = getLevel(); /*this value includes the Root level*/
        HashSet<Integer> value = new HashSet<Integer>();
        getDepthSub(value, TagViewForEdit.this);
        // Deepest leaf level minus this level; e.g. a view at level 2 whose deepest leaf is at
        // level 4 gives 2, and a leaf gives 0.
        return mUtil.getMax(value)-level;
    }

    /*getDepth の　Submemo*/
    private void getDepthSub(HashSet<Integer> value,TagViewForEdit tv){
        // Only leaves contribute, so the set holds the level of every leaf under the starting
        // view.
        if(tv.childrenList.size()==0) {
            value.add(tv.getLevel());
            return;
        }
        for(NestableView tv_:tv.childrenList){
            getDepthSub(value,(TagViewForEdit)tv_);
        }
    }
}
