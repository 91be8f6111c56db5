/*
 * Contract a memo list source fulfils: paged selection, per-row view creation, a search-condition
 * dialog and a total count.
 */
package com.valvirel.watasiha.normalmemo.List;

import com.valvirel.watasiha.normalmemo.MainActivity;

import java.util.List;

public interface NoNameInf {

    /**
     * offset counts memos to skip; at_once is the page size.
     */
    List<MemoData> selectData(String order_query, int at_once, int offset);

    CheckableView getViewInstance(MainActivity activity, MemoData data);

    void showDialogForCondition(MainActivity activity);

    int getTotalCount();

}
