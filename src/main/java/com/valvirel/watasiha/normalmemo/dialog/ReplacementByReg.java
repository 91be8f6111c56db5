package com.valvirel.watasiha.normalmemo.dialog;

import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.valvirel.watasiha.normalmemo.MainActivity;
import com.valvirel.watasiha.normalmemo.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regex find and replace over the memo. indexes holds the start offset of every match, so a found
 * match can be shown as its position among all matches.
 */
public class ReplacementByReg extends ReplacementInf {

    private Pattern pattern;
    private Matcher matcher;

    public ReplacementByReg(MainActivity activity, EditText select_target) {
        super(activity,select_target);
        indexes = new ArrayList<>();
    }

    @Override
    protected void searchOrReplaceButtonTappedImmediatelyAfterInit() {
        // A tap with a search text that doesn't compile says so; the earlier pattern stays in use.
        if(!resetMatcherAndHighlight()) {
            Toast.makeText(activity, activity.getString(R.string.invalid_regex), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected int getHintResourceIdOfStringToBeReplaced() {
        return R.string.string_to_be_replaced_regex;
    }

    /*Init*/
    /** Returns false when the search text is not a valid pattern; nothing is highlighted then. */
    private boolean resetMatcherAndHighlight() {
        if(resetMatcher()) {
            highlightMatchedWords();
            return true;
        }
        return false;
    }

    /** Returns false when the search text is not a valid pattern. */
    private boolean resetMatcher() {
        try {
            // UNIX_LINES makes only '\n' end a line for ., ^ and $. MULTILINE lets ^ and $ match
            // at every line. A bad pattern is caught below and logged, and the earlier pattern
            // stays in use, matched against the memo's text as it is now.
            pattern = Pattern.compile(getStringToBeSearched(), Pattern.UNIX_LINES | Pattern.MULTILINE );
            matcher = pattern.matcher(target.getText());
            return true;
        } catch (Exception e) {
            Log.e("test error",e.toString());
            if(pattern != null) matcher = pattern.matcher(target.getText());
            return false;
        }
    }

    @Override
    public void start() {
        resetMatcher();
        super.start();
    }

    @Override
    protected void highlightMatchedWords() {
        clearSpans(target.getText());
        count = 0;
        int match_start = 0, match_end = 0;

        // Matches that touch are merged into one span. For example, matches [0,2) and [2,4) give
        // one span [0,4), and a gap starts a new span. An empty search text highlights nothing and
        // leaves count at 0.
        if(matcher != null && !getStringToBeSearched().isEmpty()) {
            matcher.reset();
            indexes.clear();
            while (matcher.find()) {
                indexes.add(matcher.start());
                // 連続マッチの最初?
                if(count == 0){
                    // countが0の時は連続マッチかどうかなんてわからないぜw
                    match_start = matcher.start();
                    match_end = matcher.end();
                }else if(match_end != matcher.start() /*not equal*/) {
                    // 連続マッチ外 or 連続マッチ終わり。ここまでの範囲をspanするぜw
                    target.getText().setSpan(new BackgroundColorSpan(HIGHLIGHT_COLOR),
                            match_start, match_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // 連続マッチ外
                    match_start = matcher.start();
                    match_end = matcher.end();
                }else{
                    // 連続マッチなので end を伸ばすぜ
                    match_end = matcher.end();
                }
                count++;
            }
            // 最後の範囲はループ内でspanされないので新しくspanするぜ
            if(match_end != 0){
                // The last run is never closed inside the loop. If it ends at offset 0 (only an
                // empty match at the start), no span is added.
                target.getText().setSpan(new BackgroundColorSpan(HIGHLIGHT_COLOR),
                        match_start, match_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        showCount();
    }

    @Override
    protected int searchNext(final EditText target) {
        if(matcher != null) {
            int selection_end = target.getSelectionEnd();
            // find(int) resets the matcher and searches from the selection end, so the match
            // already selected is skipped. An empty match at the selection end is the selection
            // itself, so find() moves on past it. The start is returned so showPosition can look it
            // up in indexes.
            if(matcher.find(selection_end) && (matcher.end() > selection_end || matcher.find())) {
                int match_start = matcher.start();

                target.setSelection(match_start, matcher.end());

                isSearched = true;
                return match_start;
            }else{
                Toast.makeText(activity, activity.getString(R.string.not_found), Toast.LENGTH_SHORT).show();
            }
        }
        return -1;
    }

    @Override
    protected int searchPrevious(final EditText target) {
        if(matcher != null) {
            matcher.reset();
            int prev_s = -1, prev_e = -1;
            // Scans from the start of the text and keeps the last match that begins before the
            // selection. The scan stops at the first match at or past it.
            while(matcher.find() && matcher.start() < target.getSelectionStart()) {
                prev_s = matcher.start();
                prev_e = matcher.end();
            }
            if(prev_s == -1){
                // どのマッチも前方に無かった orz
                Toast.makeText(activity, activity.getString(R.string.not_found), Toast.LENGTH_SHORT).show();
            }else {
                target.setSelection(prev_s, prev_e);
                isSearched = true;
            }
            return prev_s;
        }
        return -1;
    }

    @Override
    protected void replace(final EditText target) {
        if(matcher != null) {
            if(target.getSelectionStart() != -1){
                // The selection is replaced literally, so $1 or a backslash in the replacement
                // stays as typed. replaceAll below expands them.
                target.getText().replace(target.getSelectionStart() , target.getSelectionEnd(), getStringAfterReplacement());
                // もう一度マッチするかもしれねえからなw
                target.setSelection(target.getSelectionStart() + getStringAfterReplacement().length());
                Log.e("test","replace");
            }
        }
        Log.e("test","matcher "+ matcher);
        Log.e("test","target.getSelectionStart()" + target.getSelectionStart());
    }

    @Override
    protected void replaceAll(final EditText target) {
        // Matcher.replaceAll resets the matcher and treats $n and backslashes in the replacement
        // as group references and escapes. setText replaces the whole memo. An empty search text
        // replaces nothing, as it highlights nothing.
        if(getStringToBeSearched().isEmpty()) return;
        String replaced_string = matcher.replaceAll(getStringAfterReplacement());
        target.setText(replaced_string);
    }

    @Override
    protected boolean isSelectedMatch(EditText target) {
        // find(int) takes the first match at or after the selection start. A match that starts
        // there but has a different length does not count as selected.
        if(matcher.find(target.getSelectionStart())){
            // 現在の選択範囲だけでマッチするとは限らないぜw
            return matcher.group().equals( getSelected(target) );
        }
        return false;
    }

    @Override
    protected MemoListener getMemoListener() {
        // Every memo edit rebuilds the pattern from the search field and re-highlights, so the
        // spans and the count follow the text.
        return s-> {
            resetMatcherAndHighlight();
        };
    }
}
