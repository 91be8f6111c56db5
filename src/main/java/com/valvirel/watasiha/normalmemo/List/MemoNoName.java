/*
 * Singleton list source for memos that pages them either straight from MemoDB or, when a tag
 * search is active in SearchQueryForMemo, from that query's stored id list. Each memo is wrapped
 * in a MemoViewForList row. The search dialog it opens edits the same SearchQueryForMemo singleton
 * that selectData and getTotalCount read.
 */
package com.valvirel.watasiha.normalmemo.List;

import com.valvirel.watasiha.normalmemo.Database.MemoDB;
import com.valvirel.watasiha.normalmemo.Database.SearchQueryForMemo;
import com.valvirel.watasiha.normalmemo.MainActivity;
import com.valvirel.watasiha.normalmemo.dialog.InputSearchCondition;

import java.util.LinkedList;
import java.util.List;

public class MemoNoName implements NoNameInf {
    private static MemoNoName instance = null;
    public static MemoNoName getInstance() {
        if(instance == null)
            instance = new MemoNoName();
        return instance;
    }

    /**
     * With a tag search active, rebuilds the result ids so they follow the memos as they are now,
     * pages through them and ignores order_query; each id costs one database lookup.
     */
    public List<MemoData> selectData(String order_query, int at_once, int offset) {
        if(isTagBeingUsedForSearch()) {
            SearchQueryForMemo.getInstance().setSearchResult();
            List<MemoData> data = new LinkedList<>();
            // Starts at offset and stops after at_once memos; e.g. with 25 ids, offset 20 and
            // at_once 10 it loads indexes 20 to 24 and returns 5. An offset past the end returns
            // an empty list; an at_once of 0 or less never equals the size after an add, so all
            // remaining ids load.
            for(int i = offset; i < SearchQueryForMemo.getInstance().getSearch_result_ids_when_tag_is_used().size(); i++) {
                data.add(MemoDB.getInstance().selectData(SearchQueryForMemo.getInstance().getSearch_result_ids_when_tag_is_used().get(i)));
                if(data.size() == at_once)
                    break;
            }
            return data;
        } else {
            return MemoDB.getInstance().select(order_query, at_once, offset);
        }
    }

    @Override
    public CheckableView getViewInstance(MainActivity activity, MemoData data) {
        return new MemoViewForList(activity, data);
    }

    @Override
    public void showDialogForCondition(MainActivity activity) {
        InputSearchCondition d = new InputSearchCondition(activity, SearchQueryForMemo.getInstance());
        d.show();
    }

    @Override
    public int getTotalCount() {
        // Reads the id list as it stands; it is rebuilt only inside selectData, so the count
        // matches the most recent rebuild.
        if(isTagBeingUsedForSearch())
            return SearchQueryForMemo.getInstance().getSearch_result_ids_when_tag_is_used().size();
        return MemoDB.getInstance().getCount();
    }

    private boolean isTagBeingUsedForSearch() {
        return SearchQueryForMemo.getInstance().isTagBeingUsedForSearch();
    }
}
