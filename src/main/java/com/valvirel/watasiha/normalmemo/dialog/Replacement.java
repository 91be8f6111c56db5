package com.valvirel.watasiha.normalmemo.dialog;

import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.widget.EditText;
import android.widget.Toast;

import com.valvirel.watasiha.normalmemo.MainActivity;
import com.valvirel.watasiha.normalmemo.R;
import com.valvirel.watasiha.normalmemo.util.mUtil;

import java.util.ArrayList;

/**
 * 置換
 */

public class Replacement extends ReplacementInf implements TextWatcher {

    public Replacement(MainActivity activity, EditText target) {
        super(activity, target);
    }

    /**
     * Searches forward from the end of the selection, so repeated taps move ahead. For text "abab"
     * with search "ab" and selection 0..2, the search starts at 2 and selects 2..4. The next tap
     * starts at 4, finds nothing and shows a toast, with no wrap-around. The return value is the
     * match index or -1.
     */
    @Override
    protected int searchNext(EditText editText) {
        String s = editText.getText().toString();
        int start = editText.getSelectionEnd();
        int index = s.indexOf(getStringToBeSearched(), start);
        if (index == -1) {
            Toast.makeText(activity, activity.getString(R.string.not_found), Toast.LENGTH_SHORT).show();
        } else {
            editText.setSelection(index, index + getStringToBeSearched().length());
            isSearched = true;
        }
        return index;
    }

    /**
     * Searches only the text before the selection start. For "abab" with selection 2..4, only "ab"
     * is searched, and 0..2 gets selected. A match that crosses the selection start can't be
     * found.
     */
    @Override
    protected int searchPrevious(EditText editText) {
        String substring = editText.getText().toString().substring(0, editText.getSelectionStart());
        int i = substring.lastIndexOf(getStringToBeSearched());
        if (i == -1) {
            Toast.makeText(activity, activity.getString(R.string.not_found), Toast.LENGTH_SHORT).show();
        } else {
            editText.setSelection(i, i + getStringToBeSearched().length());
            isSearched = true;
        }
        return i;
    }

    /**
     * Assumes the selection starts at a match and overwrites as many characters as the search text
     * has there. isSelectedMatch is the test for that.
     */
    @Override
    protected void replace(EditText editText) {
        int start = editText.getSelectionStart();
        int end = start + getStringToBeSearched().length();
        editText.getText().replace(start, end, getStringAfterReplacement());
    }

    @Override
    protected void replaceAll(EditText editText) {
        // Replaces non-overlapping matches from left to right. Example: "aaa" with "aa" replaced
        // by "b" gives "ba". setText replaces the whole text. An empty search text replaces
        // nothing, as it highlights nothing.
        if (!getStringToBeSearched().isEmpty() && !getStringToBeSearched().equals(getStringAfterReplacement())) {// 置換前と置換後の文字列が違う場合のみ置換する
            String text = editText.getText().toString();
            text = text.replace(getStringToBeSearched(), getStringAfterReplacement());
            editText.setText(text);
        }
    }

    @Override
    protected MemoListener getMemoListener() {
        // Runs on every edit, so the highlights and the count follow the current text.
        return editable -> {
            highlightMatchedWords();
        };
    }

    /**
     * The first search or replace tap after setup computes the highlights, since no edit has
     * triggered them yet.
     */
    @Override
    protected void searchOrReplaceButtonTappedImmediatelyAfterInit() {
        highlightMatchedWords();
    }

    @Override
    protected void highlightMatchedWords() {
        // Old spans are removed first; otherwise stale highlights would stay after the text or the
        // search string changes.
        clearSpans(target.getText());//以前置換用に設定したハイライトを消去する
        String s = getStringToBeSearched();
        indexes = getIndexes(s, target.getText().toString());
        count = indexes.size();
        int length = s.length();
        for (int x : indexes) {
            // With SPAN_EXCLUSIVE_EXCLUSIVE, text typed at either edge of a match isn't
            // highlighted.
            target.getText().setSpan(new BackgroundColorSpan(HIGHLIGHT_COLOR), x, x + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The count is the number of start positions returned by mUtil.getIndexes.
        showCount();
    }

    private ArrayList<Integer> getIndexes(String searchThis, String target) {
        return mUtil.getIndexes(searchThis, target);
    }

    @Override
    protected boolean isSelectedMatch(EditText editText) {
        String selected = getSelected(editText);
        return selected.equals(getStringToBeSearched());
    }

    @Override
    protected int getHintResourceIdOfStringToBeReplaced() {
        return R.string.string_to_be_replaced;
    }
}
