/*
 * Shows one page of memos as a vertical list of checkable item views inside a ScrollView, with a
 * footer bar for paging, sorting, search, trash and creating memos. Paging state lives in the
 * static offset and order_by fields, so every instance shares the current page and sort column.
 * The limit field fixes the page size at 30. A NoNameInf must be set before loadList runs or a
 * footer button is used, because it supplies the rows, the total count, the item views and the
 * search dialog. Each load clears the list and rebuilds it from the query result, then refreshes
 * the footer count text and the item font size.
 */
package com.valvirel.watasiha.normalmemo.List;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirel.watasiha.normalmemo.Database.Columns;
import com.valvirel.watasiha.normalmemo.Database.MemoDB;
import com.valvirel.watasiha.normalmemo.Database.SettingsDB;
import com.valvirel.watasiha.normalmemo.MainActivity;
import com.valvirel.watasiha.normalmemo.R;
import com.valvirel.watasiha.normalmemo.TrashCanActivity;
import com.valvirel.watasiha.normalmemo.util.mLayout;

import java.util.ArrayList;
import java.util.List;

public class mCheckableListView {
    public static final int limit = 30;
    /**
     * Index of the first memo on the current page, shared by all instances because it is static.
     * The paging steps here only ever move it by limit.
     */
    public static int offset = 0;
    /**
     * Column passed to selectData as the sort order. It starts at the updated time column.
     */
    public static String order_by = Columns.getUpdated_time();
    private ScrollView scrollView;
    /**
     * Holds the item views, so its child count is the number of memos on the shown page.
     */
    private LinearLayout saucer;
    private Footer footer;
    private NoNameInf noNameInf;

    /**
     * The footer is a separate view reached through getFooterView, so the caller must place it
     * next to the scroll view.
     */
    public mCheckableListView(MainActivity context) {
        scrollView=new ScrollView(context);
        scrollView.setLayoutParams(mLayout.lp_m01);
        saucer=new LinearLayout(context);
        saucer.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(saucer,mLayout.lp_mw);
        footer=new Footer(context,this);
    }

    /**
     * Works like the plain constructor, but when doNotDisplayMenu is true the footer loses its
     * create and search icons.
     */
    public mCheckableListView(MainActivity context,boolean doNotDisplayMenu) {
        this(context);
        if(doNotDisplayMenu){
            footer.removeMenu();
        }
    }

    /**
     * Keeps a back reference to the list so its buttons can page, check for checked items and
     * reach the NoNameInf.
     */
    private static class Footer {
        private MainActivity mainActivity;
        private mCheckableListView checkableListView;
        private LinearLayout saucer;
        private ImageView search;
        private ImageView create_memo;
        private TextView info;
        private ImageView next;
        private ImageView previous;
        private ImageView sort;
        private ImageView trash_can;
        Footer(MainActivity mainActivity,mCheckableListView checkableListView){
            this.mainActivity=mainActivity;
            this.checkableListView=checkableListView;
            saucer=new LinearLayout(mainActivity);
            saucer.setOrientation(LinearLayout.HORIZONTAL);
            // Icons are added from left to right in this order: previous, next, count label,
            // trash, sort, search, create.
            next =createIcon(mainActivity,R.drawable.ic_arrow_downward_black_24dp);
            previous =createIcon(mainActivity,R.drawable.ic_arrow_upward_black_24dp);
            info=new TextView(mainActivity);
            search=createIcon(mainActivity,R.drawable.ic_search);
            create_memo=createIcon(mainActivity,R.drawable.ic_create_memo);
            sort=createIcon(mainActivity,R.drawable.ic_sort_black_24dp);
            trash_can=createIcon(mainActivity,R.drawable.ic_delete_black_24dp);
            setTextColor(info);
            saucer.addView(previous,mLayout.lp_0w1);
            saucer.addView(next,mLayout.lp_0w1);
            saucer.addView(info,mLayout.lp_0w1);
            saucer.addView(trash_can,mLayout.lp_0w1);
            saucer.addView(sort,mLayout.lp_0w1);
            saucer.addView(search,mLayout.lp_0w1);
            saucer.addView(create_memo,mLayout.lp_0w1);
            setListener(mainActivity);
        }

        /**
         * Vertical padding of 15 pixels gives each icon some room within the bar.
         */
        private ImageView createIcon(Context context, int drawable) {
            ImageView imageView=new ImageView(context);
            imageView.setImageResource(drawable);
            imageView.setPadding(0,15,0,15);
            return imageView;
        }

        private void setTextColor(TextView info) {
            info.setTextColor(Color.WHITE);
        }

        private void setListener(final MainActivity mainActivity) {
            // Changing page rebuilds the list and drops every check mark, so when any item is
            // checked the user must confirm first. With nothing checked the page changes at once.
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(checkableListView.getCheckedItems().size()>0){
                        final Context context=v.getContext();
                        new AlertDialog.Builder(context)
                                .setMessage(R.string.warning_about_ignoring_checking)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showNext();
                                    }
                                })
                                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }else{
                        showNext();
                    }
                }
            });
            previous.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(checkableListView.getCheckedItems().size()>0){
                        final Context context=v.getContext();
                        new AlertDialog.Builder(context)
                                .setMessage(R.string.warning_about_ignoring_checking)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showPrevious();
                                    }
                                })
                                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }else{
                        showPrevious();
                    }
                }
            });
            // The view's context is cast to MainActivity, which holds because the icon was created
            // with one.
            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkableListView.getNoNameInf().showDialogForCondition((MainActivity) v.getContext());
                }
            });
            create_memo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainActivity.getMemoActivity().createMemo();
                }
            });
            // Each menu item maps to one sort column, and MainActivity's memo list activity does
            // the re-sort. An unknown item id changes nothing.
            sort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popupMenu=new PopupMenu(mainActivity,v);
                    popupMenu.getMenuInflater().inflate(R.menu.menu_sort,popupMenu.getMenu());
                    popupMenu.show();
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            int itemId=item.getItemId();
                            if(itemId== R.id.sort_by_opened_time){
                                sortBy(Columns.getOpenedTime());
                            }else if(itemId== R.id.sort_by_updated_time){
                                sortBy(Columns.getUpdated_time());
                            }else if(itemId== R.id.sort_by_created_time){
                                sortBy(Columns.getCreated_time());
                            }else if(itemId== R.id.sort_by_title){
                                sortBy(Columns.getTitle());
                            }
                            return false;
                        }
                    });
                }
            });
            // Opens the trash screen only when the database reports at least one deleted memo.
            // Otherwise a short toast says the trash is empty.
            trash_can.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int size=MemoDB.getInstance().selectNumOfDeleted();
                    if(size>0){
                        mainActivity.startActivity(new Intent(mainActivity,TrashCanActivity.class));
                    }else{
                        Toast.makeText(mainActivity,R.string.trash_can_is_empty,Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        private void sortBy(String order) {
            mainActivity.getMemoListActivity().sortBy(order);
        }

        /**
         * Steps back only when offset is at least limit, so offset never goes below zero. After
         * the reload, the scroll jumps to the bottom of the list; this is posted so it runs after
         * the new items are laid out. Example: offset 30 becomes 0 and rows 1-30 show, scrolled to
         * the end.
         */
        private void showPrevious() {
            if(offset>=limit){
                offset-=limit;
                checkableListView.loadList();
                checkableListView.getView().post(new Runnable() {
                    @Override
                    public void run() {
                        checkableListView.getView().scrollTo(0,checkableListView.saucer.getBottom());
                    }
                });
            }
        }

        /**
         * Moves forward only while a later row exists. With offset 0 and 45 memos, 0+30<45, so
         * offset becomes 30 and rows 31-45 load. With exactly 30 memos nothing happens. After a
         * move the view is scrolled back to the top.
         */
        private void showNext() {
            int num =checkableListView.getNoNameInf().getTotalCount();
            if(offset+limit<num){
                offset+=limit;
                checkableListView.loadList();
                checkableListView.getView().post(new Runnable() {
                    @Override
                    public void run() {
                        checkableListView.getView().scrollTo(0,0);
                    }
                });
            }
        }

        /**
         * Writes the shown range and the total on two lines, counting from one. Example: offset
         * 30, 15 items and a total of 45 give "31-45" over "/45". With no memos there is no range,
         * so it shows 0.
         */
        private void setInfo() {
            int size= checkableListView.saucer.getChildCount();
            int num= checkableListView.getNoNameInf().getTotalCount();
            if(num==0){
                info.setText("0 \n/ "+num);
            }else{
                info.setText((offset +1)+"-"+(offset +size)+"\n/"+num);
            }
        }

        public LinearLayout getView() {
            return saucer;
        }

        /**
         * Drops the create and search icons, and the remaining icons keep their order.
         */
        private void removeMenu() {
            getView().removeView(create_memo);
            getView().removeView(search);
        }
    }

    /**
     * Appends the item's view to the end of the list. getItems later reads the CheckableView back
     * from that view's tag.
     */
    public void addView(CheckableView checkableView) {
        saucer.addView(checkableView.getView());
    }

    public void removeAllChildren() {
        saucer.removeAllViews();
    }

    public ScrollView getView() {
        return scrollView;
    }

    public LinearLayout getFooterView(){
        return footer.getView();
    }

    public void setInfo(){
        footer.setInfo();
    }

    /**
     * Collects checked items in display order. The footer uses its size to decide whether to warn
     * before paging.
     */
    public ArrayList<CheckableView> getCheckedItems(){
        ArrayList<CheckableView>checkedItems=new ArrayList<>();
        for(CheckableView checkableView:getItems()){
            if(checkableView.isChecked()){
                checkedItems.add(checkableView);
            }
        }
        return checkedItems;
    }

    /**
     * Walks the items the same way as getCheckedItems, but returns the memo data of each checked
     * item, in display order.
     */
    public ArrayList<MemoData> getCheckedMemos(){
        ArrayList<MemoData>checkedMemos=new ArrayList<>();
        for(CheckableView checkableView:getItems()){
            if(checkableView.isChecked()){
                checkedMemos.add(checkableView.getData());
            }
        }
        return checkedMemos;
    }
    /**
     * Rebuilds the item list from the child views' tags, so every child of saucer must carry its
     * CheckableView there.
     */
    private ArrayList<CheckableView> getItems() {
        ArrayList<CheckableView>items=new ArrayList<>();
        for(int i=0; i<saucer.getChildCount(); i++){
            items.add((CheckableView)saucer.getChildAt(i).getTag());
        }
        return items;
    }
    /**
     * Only the page now shown is affected, since the items are read from the container's children.
     */
    public void checkAll() {
        for(CheckableView checkableView:getItems()){
            checkableView.check();
        }
    }

    public void uncheckAll() {
        for(CheckableView checkableView:getItems()){
            checkableView.uncheck();
        }
    }

    /**
     * Reads the memo font size once and applies it to every item on the page.
     */
    public void setFontSize() {
        int num=saucer.getChildCount();
        int fontsize= SettingsDB.getInstance().getFontSizeMemo();
        for(int i=0; i<num; i++){
            ((CheckableView)saucer.getChildAt(i).getTag()).setFontSize(fontsize);
        }
    }

    /**
     * Replaces the shown items with the page that starts at offset, sorted by order_by.
     */
    public void loadList(){
        // The cast holds because saucer was built with the MainActivity passed to the constructor.
        MainActivity mainActivity=(MainActivity) saucer.getContext();
        removeAllChildren();
        List<MemoData> memos;
        // Adding limit first makes the loop's first pass query the current offset unchanged.
        offset+=limit;
        // step back page by page until a non-empty page is found
        do{
            // Example: offset is 60 but deletions have left 45 memos. The query at 60 is empty, so
            // offset drops to 30 and rows 31-45 load. At offset 0 the loop stops after one pass,
            // even if that page is empty.
            offset-=limit;
            memos=noNameInf.selectData(order_by, limit, offset);
        }while(memos.size()==0&&offset>=limit);
        // The tag display setting is refreshed from settings on each load, before the item views
        // are built.
        MemoViewForList.showTag= SettingsDB.getInstance().isShowTagsOnList();
        for(int i=0; i<memos.size();i++){
            addView(noNameInf.getViewInstance(mainActivity,memos.get(i)));
        }
        // Footer text and font size are refreshed after the children exist, since both read the
        // child count.
        setInfo();
        setFontSize();
    }

    /**
     * Must be called before loadList or any footer button that reaches the NoNameInf.
     */
    public void setNoNameInf(NoNameInf noNameInf) {
        this.noNameInf=noNameInf;
    }

    public NoNameInf getNoNameInf() {
        return noNameInf;
    }
}
