/*
 * A collapsible tree node: each node shows one horizontal row (checkbox, label, expand button)
 * with a vertical container for its child nodes underneath. Children are kept in childrenList
 * whether or not they are shown. Expanding or collapsing only adds them to or removes them from
 * childrenSaucer, so the list stays the source of truth. The public constructors build the views,
 * lay them out and then attach listeners, in that order, because each step uses the views made by
 * the one before.
 */
package com.valvirel.watasiha.normalmemo.tag.tag_view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirel.watasiha.normalmemo.tag.TagDatabase;
import com.valvirel.watasiha.normalmemo.util.mView;

import java.util.ArrayList;

class NestableView extends LinearLayout {
    /**
     * saucer holds the visible row; paddingAndChildrenSaucer wraps childrenSaucer so its left
     * padding can indent the children.
     */
    protected LinearLayout saucer , paddingAndChildrenSaucer , childrenSaucer;
    protected TextView content, descend ;
    CheckBox checkBox;
    protected NestableView parent ;
    /**
     * These layout params are static, so one instance is shared by the matching view of every
     * node, and setWeight writes into those shared objects.
     */
    static final ViewGroup.LayoutParams slp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT);
    static final LinearLayout.LayoutParams cblp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
    static final LinearLayout.LayoutParams contlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    static final LinearLayout.LayoutParams desclp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    protected String close = "<";
    protected String open = "v";
    protected ArrayList<NestableView> childrenList = new ArrayList<>();
    protected int id; // id == 0 means root
    protected Context context;

    /**
     * This constructor builds no child views, so content, saucer and the other views stay null
     * unless something else creates them.
     */
    protected NestableView(Context context){
        super(context);
    }

    protected NestableView(Context context, String text){
        super(context);
        this.context = context;
        constructViews(context);
        content.setText(text);
    }

    public NestableView(Context context,TagViewForSelect parent, int id, String text) {
        this(context,text);
        this.id = id;
        this.parent = parent;
        content.setText(text);
        setLayout();
        setListener();
    }

    public NestableView(Context context,TagViewForEdit parent, int id, String text) {
        this(context,text);
        this.id = id;
        this.parent = parent;
        content.setText(text);
        setLayout();
        setListener();
    }


    protected void constructViews(Context context) {
        checkBox = new CheckBox(context);
        content = new TextView(context);
        descend = new Button(context);
        paddingAndChildrenSaucer = mView.makeLinearLayout(context, HORIZONTAL);
        childrenSaucer = mView.makeLinearLayout(context, VERTICAL);
        saucer = mView.makeLinearLayout(context, HORIZONTAL);
    }


    protected void setLayout() {
        NestableView.this.setLayoutParams(slp);
        this.setOrientation(VERTICAL);
        paddingAndChildrenSaucer.setLayoutParams(slp);
        childrenSaucer.setLayoutParams(slp);
        saucer.setLayoutParams(slp);
        descend.setGravity(Gravity.CENTER);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(0, 1, 0, 1);

        // The weights set in setWeight, 1 + 18 + 1, add up to this sum of 20, so the checkbox and
        // the button each get about a twentieth of the spare width and the label about eighteen
        // twentieths.
        this.saucer.setWeightSum(20);
        saucer.setPadding(1, 1, 1, 1);

        setWeight();
        saucer.addView(checkBox,cblp);
        saucer.addView(content,contlp);
        saucer.addView(descend,desclp);

        // The root's children start flush, and every other node indents its children by 50 pixels,
        // so a child of a top-level tag sits 50 pixels in and its own child 100.
        int padding;
        if(id==TagDatabase.ROOT_ID){
            padding = 0;
        }else{
            padding = 50;
        }
        paddingAndChildrenSaucer.setPadding(padding,0,0,0);
        paddingAndChildrenSaucer.addView(childrenSaucer);
        this.addView(saucer);
        this.addView(paddingAndChildrenSaucer);
    }


    protected void setWeight() {
        cblp.weight = 1f;
        contlp.weight = 18f;
        desclp.weight = 1f;
    }


    protected void setListener(){
        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already toggled the box, so isChecked reports the new state:
                // unchecked leads to unCheck, checked to check.
                if(!checkBox.isChecked()){
                    unCheck();
                }else{
                    check();
                }
            }
        });

        descend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expands only when there are children and none are showing; every other click
                // clears the container, including a click on a leaf. The label is refreshed
                // afterwards so its arrow matches.
                if(childrenList.size() > 0 && childrenSaucer.getChildCount() == 0){
                    showChildren();
                }else{
                    childrenSaucer.removeAllViews();
                }
                descend.setText(getDescendString()) ;
            }
        });
    }

    public void check() {
    }

    public void unCheck() {
    }

    protected String getText(){
        return content.getText().toString();
    }

    public void setText(String text) {
        content.setText(text);
    }



    public void showChildren(){
        childrenSaucer.removeAllViews();
        for(NestableView child : childrenList) {
            childrenSaucer.addView(child);
        }
    }

    public void hideChildren() {
        childrenSaucer.removeAllViews();
    }

    public NestableView addChild(NestableView view){
        // Only children of the root go on screen at once, so top-level tags are visible and deeper
        // ones stay collapsed until expanded; every child is still added to childrenList.
        if(view.getParentId() == TagDatabase.ROOT_ID) {
            childrenSaucer.addView(view);
        }
        childrenList.add(view);
        descend.setText(getDescendString()) ;
        return view;
    }

    /**
     * Gives the child count followed by close while collapsed and open while expanded: three
     * hidden children give "3<", and once shown "3v". A node with no children gets an empty label.
     */
    protected String getDescendString() {
        if(childrenList.size() > 0){
            if(childrenSaucer.getChildCount() == 0){
                return childrenList.size()+close;
            }else{
                return childrenList.size()+open;
            }
        }else{
            return "";
        }
    }

    public int getId() {
        return id;
    }

    public ArrayList<NestableView> getChildrenList(){
        return this.childrenList;
    }

    public int getParentId(){
        // A node whose parent was never set reports -1.
        if(parent == null){
            return -1;
        }else {
            return parent.getId();
        }
    }

    public NestableView getmParent(){
        return parent;
    }

    public LinearLayout getSaucer() {
        return this.saucer;
    }

}
