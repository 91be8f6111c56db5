/*
 * Memo-list version of SearchQuery, kept as a lazily created singleton. Title and body text become
 * AND-ed LIKE conditions, one per space-separated keyword, in the where clause that the base class
 * builds. Tag searches take a separate path: setSearchResult runs SearchByTag with the
 * and/or/difference mode read from the dialog's RadioGroup. It then keeps, from all memo ids in
 * list order, only those the tag search returned. clear resets the shared text and time fields and
 * also empties the selected tag ids.
 */
package com.valvirel.watasiha.normalmemo.Database;

import android.text.TextUtils;
import android.util.Pair;
import android.widget.RadioGroup;

import com.valvirel.watasiha.normalmemo.List.mCheckableListView;
import com.valvirel.watasiha.normalmemo.MainActivity;
import com.valvirel.watasiha.normalmemo.R;
import com.valvirel.watasiha.normalmemo.tag.SearchByTag;
import com.valvirel.watasiha.normalmemo.util.mUtil;

import java.util.ArrayList;
import java.util.Set;

public class SearchQueryForMemo extends SearchQuery {
    public static SearchQueryForMemo instance = null;
    private SearchQueryForMemo(){}
    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static SearchQueryForMemo getInstance() {
        return instance == null ? instance = new SearchQueryForMemo() : instance;
    }

    private SearchByTag searchByTag = new SearchByTag();
    /**
     * Filled by setSearchResult with memo ids in MemoDB.select order, limited to those the tag
     * search matched.
     */
    private ArrayList<Integer> search_result_ids_when_tag_is_used = new ArrayList<>();

    @Override
    public void setTitleQuery(ArrayList<String> words){
        // A null or empty title adds no condition, so the title is not filtered at all.
        if(getTitle() != null && !getTitle().equals("")){
            setIntersectionQuery(words, Columns.getTitle(), getTitle());
        }
    }

    /**
     * search elements are AND search(intersection)
     * e.g. if "an android" is input then makes query  "%an% and %android%"
     * c.f. if "an|android" is input then makes query "%an|android%"
     * @param words conditions to which the body query is added
     */
    @Override
    public void setBodyQuery(ArrayList<String> words){
        if(getBody() != null && !getBody().equals(""))
            setIntersectionQuery(words, Columns.getBody(), getBody());
    }

    /**
     * e.g. "foo bar" -> "column like '%foo%' and column like '%bar%'"
     * @param words conditions to which the query is added
     * @param column column to search
     * @param value space separated keywords
     */
    private void setIntersectionQuery(ArrayList<String> words, String column, String value){
        // Single quotes are doubled before splitting, so the keyword it's lands in the SQL literal
        // as it''s.
        String replaced = value.replace("\'", "\'\'");
        String[] intersection_keywords = mUtil.splitBySpace(replaced);
        for(int i=0;i<intersection_keywords.length;i++){
            String word = intersection_keywords[i];
            String escaped_word = escapeIfNecessary(word);
            // Each keyword is turned into a full condition; e.g. column title and keyword foo give
            // "title like '%foo%' ".
            intersection_keywords[i] = column + escaped_word;
        }
        // All keywords of one field go in as a single entry, which getWhereClause then ANDs with
        // the other entries.
        words.add(TextUtils.join(" and ", intersection_keywords));
    }

    /**
     * % and _ are LIKE wildcards, so when either is present they get a $ prefix and an escape '$'
     * clause is added to match them literally; e.g. 50% becomes like '%50$%%' escape '$'.
     */
    private String escapeIfNecessary(String keyword){
        if(keyword.contains("%") || keyword.contains("_"))
            return " like '%" + keyword.replace("%", "$%").replace("_", "$_") + "%' escape '$' ";
        else
            return " like '%" + keyword + "%' ";
    }

    @Override
    public void onOkButtonClicked(MainActivity activity) {
        activity.getMemoListActivity().loadMemoList();
    }

    public void setSearchResult(){
        // Only the second element of each result pair is used, as a memo id.
        Set<Pair<Integer, Integer>> search_result = getSearchByTag().execute(getTagCondition());
        ArrayList<Integer> search_result_ids = new ArrayList<>();
        for(Pair<Integer, Integer> pair:search_result){
            search_result_ids.add(pair.second);
        }

        // Starting from all ids in the list's sort order and keeping only the matches makes the
        // result follow that order, not the set's order; e.g. all ids [3,1,2] and matches {2,3}
        // give [3,2].
        ArrayList<Integer> all_ids_sorted_by_memo = MemoDB.getInstance().select(mCheckableListView.order_by);
        all_ids_sorted_by_memo.retainAll(search_result_ids);
        this.search_result_ids_when_tag_is_used = all_ids_sorted_by_memo;
    }

    public SearchByTag getSearchByTag() {
        return searchByTag;
    }

    @Override
    public void clear() {
        super.clear();//遅延時間入れておく？
        // Emptying the tag ids as well makes isTagBeingUsedForSearch return false until tags are
        // chosen again.
        searchByTag.getTagIdsList().clear();
    }

    public ArrayList<Integer> getSearch_result_ids_when_tag_is_used() {
        return search_result_ids_when_tag_is_used;
    }

    private RadioGroup tag_condition_view;
    public void setTagConditionView(RadioGroup tag_condition_view) {
        this.tag_condition_view = tag_condition_view;
    }
    /**
     * With no view bound, or with no known button checked, the mode falls back to and.
     */
    private String getTagCondition() {
        if(tag_condition_view == null)
            return "and";
        switch (tag_condition_view.getCheckedRadioButtonId()) {
            case R.id.or:
                return "or";
            case R.id.difference:
                return "difference";
            default:
                return "and";
        }
    }

    @Override
    public boolean isTagBeingUsedForSearch() {
        // Any selected tag switches the search onto the tag path.
        return getSearchByTag().getTagIdsList().size() > 0;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.dialog_search_condition;
    }
}
