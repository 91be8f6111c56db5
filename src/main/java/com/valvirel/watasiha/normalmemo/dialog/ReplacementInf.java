/*
 * Builds an inline find-and-replace panel and attaches it to the activity's root layout for the
 * memo editor. The constructor builds two input fields, a row of buttons and position/count
 * labels. start attaches the panel and installs the subclass's memo listener; removeView detaches
 * it and clears the highlights. The search, replace and replace-all buttons first call
 * calledImmediatelyAfterSearchWordChanged, which lets the subclass rebuild its search while
 * isSearched is false, then delegate to the abstract searchNext, searchPrevious, replace,
 * replaceAll and isSelectedMatch. Typing in either input field resets isSearched through the
 * TextWatcher callbacks. The subclass fills indexes and count so the labels can read as
 * position/total.
 */
package com.valvirel.watasiha.normalmemo.dialog;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.valvirel.watasiha.normalmemo.Database.SettingsDB;
import com.valvirel.watasiha.normalmemo.MainActivity;
import com.valvirel.watasiha.normalmemo.R;
import com.valvirel.watasiha.normalmemo.mColor;
import com.valvirel.watasiha.normalmemo.util.mLayout;
import com.valvirel.watasiha.normalmemo.util.mView;

import java.util.ArrayList;

/**
 * Acts as the TextWatcher only for the panel's own two input fields; edits to the memo itself
 * reach this class through afterMemoChanged instead.
 */
public abstract class ReplacementInf implements TextWatcher {

    // リストの要素はある文字列が始まるindexが入っているぜw
    protected ArrayList<Integer> indexes;

    // 検索でマッチを選択した状態か
    protected boolean isSearched = false;
    /**
     * Color.parseColor reads an eight-digit value with alpha first, so the highlight lets the memo
     * text show through it.
     */
    protected final int HIGHLIGHT_COLOR = Color.parseColor("#5000ff00");

    /**
     * Number of matches found by the last highlightMatchedWords; subclasses set it and showCount
     * displays it.
     */
    protected int count;
    protected MainActivity activity;
    /**
     * The memo editor being searched; the listeners built in createView capture the constructor
     * argument, which is the same view.
     */
    protected EditText target;

    private LinearLayout root_view;
    private EditText string_to_be_searched_et;
    private EditText string_after_replacement_et;
    private TextView counterView;
    private TextView positionView;

    public ReplacementInf(MainActivity activity, EditText target) {
        this.activity = activity;
        // init runs first so isSearched starts out false; createView is handed target directly
        // because this.target is only assigned after it.
        init();
        createView(activity,target);
        this.target = target;
    }

    public void start(){
        // removeView comes first so the panel is never added twice, since ViewGroup.addView throws
        // if the child already has a parent, and so old spans are cleared before the fresh
        // highlight.
        removeView();
        LinearLayout root =activity.findViewById(R.id.root);
        root.addView(root_view);
        // From here on, memo edits passed to afterMemoChanged reach the subclass's listener.
        currentMemoListener = getMemoListener();
        highlightMatchedWords();
        activity.getMemoActivity().hideIconsView();
    }

    protected abstract int getHintResourceIdOfStringToBeReplaced();
    protected abstract void searchOrReplaceButtonTappedImmediatelyAfterInit();
    protected abstract void highlightMatchedWords();
    /**
     * searchNext and searchPrevious return the start index of the match they select, or -1 when
     * there is none; showPosition turns this into a 1-based position.
     */
    protected abstract int searchNext(EditText target);
    protected abstract int searchPrevious(EditText target);
    protected abstract void replace(EditText target);
    protected abstract void replaceAll(EditText target);
    protected abstract boolean isSelectedMatch(EditText target);

    public void removeView(){
        LinearLayout ll =activity.findViewById(R.id.root);
        // Removing a child that is not attached does nothing, so start can call this on first use.
        ll.removeView(root_view);
        // Switches memo edits back to the no-op listener, so a detached panel stops
        // re-highlighting.
        currentMemoListener = doNothingListener;
        activity.getMemoActivity().showIconsView();
        clearSpans(target.getText());
    }

    public void init(){
        // Called from afterTextChanged on every edit of either input field, so the next button tap
        // rebuilds the search.
        isSearched = false;
    }

    private void createView(MainActivity activity,final EditText target){
        root_view = mView.makeLinearLayout(activity, LinearLayout.VERTICAL);
        string_to_be_searched_et = new AppCompatEditText(activity);
        string_after_replacement_et = new AppCompatEditText(activity);
        LinearLayout menu_view = mView.makeLinearLayout(activity, LinearLayout.HORIZONTAL);
        HorizontalScrollView scroll_view = new HorizontalScrollView(activity);

        // ボタンには意味がそれぞれあるので、変数名で区別するぜw
        Button search_previous_button = new Button(activity);
        Button search_next_button = new Button(activity);
        Button replace_then_search_button = new Button(activity);
        Button replace_button = new Button(activity);
        Button replace_all_button = new Button(activity);
        Button close_button = new Button(activity);
        Button clear_highlight_button = new Button(activity);

        counterView = new TextView(activity);
        positionView = new TextView(activity);

        // The input fields use the same font size setting as the memo, read once when the panel is
        // built.
        int fontSize = SettingsDB.getInstance().getFontSizeMemo();
        string_to_be_searched_et.setTextSize(fontSize);
        string_after_replacement_et.setTextSize(fontSize);

        LinearLayout widgetVolumes = mView.makeLinearLayout(activity, LinearLayout.HORIZONTAL);
        // The search and replacement fields sit side by side, followed by the position label and
        // then the total count, so the two labels read together as position/total.
        widgetVolumes.addView(string_to_be_searched_et,mLayout.lp_0w1);
        widgetVolumes.addView(string_after_replacement_et,mLayout.lp_0w1);
        widgetVolumes.addView(positionView);
        widgetVolumes.addView(counterView);

        string_to_be_searched_et.setHint(getHintResourceIdOfStringToBeReplaced());
        string_after_replacement_et.setHint(R.string.string_after_replacement);
        search_previous_button.setText(R.string.search_previous);
        search_next_button.setText(R.string.search_next);
        replace_then_search_button.setText(R.string.replace_then_search_next);
        replace_button.setText(R.string.replace);
        replace_all_button.setText(R.string.replace_all);
        close_button.setText(R.string.close);
        clear_highlight_button.setText(R.string.clear_highlight);

        root_view.setBackgroundColor(mColor.getBgColor());
        string_after_replacement_et.setHintTextColor(Color.GRAY);
        string_to_be_searched_et.setHintTextColor(Color.GRAY);
        string_after_replacement_et.setTextColor(mColor.getTextColor());
        string_to_be_searched_et.setTextColor(mColor.getTextColor());

        counterView.setTextColor(mColor.getTextColor());
        positionView.setTextColor(mColor.getTextColor());

        menu_view.addView(search_previous_button);
        menu_view.addView(search_next_button);
        menu_view.addView(replace_button);
        menu_view.addView(replace_then_search_button);
        menu_view.addView(replace_all_button);
        menu_view.addView(close_button);
        menu_view.addView(clear_highlight_button);
        scroll_view.addView(menu_view);
        root_view.addView(widgetVolumes);
        root_view.addView(scroll_view);
        // Registering this object on both fields means that editing either the search text or the
        // replacement resets isSearched through afterTextChanged.
        string_to_be_searched_et.addTextChangedListener(this);
        string_after_replacement_et.addTextChangedListener(this);

        search_previous_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calledImmediatelyAfterSearchWordChanged(target);
                showPosition(searchPrevious(target));
            }
        });
        search_next_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calledImmediatelyAfterSearchWordChanged(target);
                showPosition(searchNext(target));
            }
        });
        replace_then_search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calledImmediatelyAfterSearchWordChanged(target);
                // When the selection is not a match, for example before any search, the tap only
                // moves to the next match and a second tap replaces it. A matched selection is
                // replaced only while isSearched is set, so right after an edit to the input
                // fields nothing happens until a search selects a match again.
                if(!isSelectedMatch(target)){
                    // selectionとgroupが違う場合は、次を探すんだろ?
                    showPosition(searchNext(target));
                }else if(isSearched){
                    // 置換するぜw
                    int next_s = target.getSelectionStart();
                    replace(target);
                    // replaceの後はstartからreplaceしたテキストの終わりまでシェキアナ
                    target.setSelection(next_s + getStringAfterReplacement().length());
                    showPosition(searchNext(target));
                }
            }
        });

        replace_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calledImmediatelyAfterSearchWordChanged(target);
                // Same conditions as the button above, but this one only replaces and does not
                // move on to the next match.
                if(isSearched){
                    if(isSelectedMatch(target)) {
                        // 置換するぜw
                        int nexts = target.getSelectionStart();
                        replace(target);
                        target.setSelection(nexts + getStringAfterReplacement().length());
                    }
                }
            }
        });

        replace_all_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before the whole memo text is rewritten.
                mView.hideKeyBoard(activity);
                calledImmediatelyAfterSearchWordChanged(target);
                replaceAll(target);
            }
        });

        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeView();
            }
        });

        clear_highlight_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only removes the spans; the count and position labels and isSearched are left as
                // they are.
                clearSpans(target.getText());
            }
        });
    }

    /**
     * Every button except close comes here first. On the first tap after
     * isSearched is reset, the subclass rebuilds its search state.
     */
    private void calledImmediatelyAfterSearchWordChanged(EditText target){
        // Focus goes to the memo so the selection made by the searches is shown in it.
        target.requestFocus();
        // While init has left isSearched false, the subclass rebuilds its search state before the
        // button's own action; the keyboard is hidden only on this path.
        if(!isSearched) {
            // 検索語が変わってから最初のボタン操作
            mView.hideKeyBoard(activity);
            searchOrReplaceButtonTappedImmediatelyAfterInit();
        }
    }

    protected String getSelected(EditText target){
        Editable contents = target.getText();
        // Assumes the selection start is not after its end and both are valid indexes; substring
        // throws otherwise.
        return contents.toString().substring(target.getSelectionStart(),
                target.getSelectionEnd());
    }

    protected String getStringToBeSearched(){
        return string_to_be_searched_et.getText().toString();
    }

    protected String getStringAfterReplacement(){
        return string_after_replacement_et.getText().toString();
    }

    protected void clearSpans(Editable e){
        mView.clearSpans(e);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    // 文字が入力された場合に
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    // editableの中身が変更されたら検索状態をリセット
    @Override
    public void afterTextChanged(Editable editable) {
        // Any edit in either input field clears isSearched.
        init();
    }

    /**
     * A shared no-op listener used whenever the panel is not started, so afterMemoChanged never
     * needs a null check.
     */
    private static MemoListener doNothingListener = editable -> { };
    private MemoListener currentMemoListener = doNothingListener;

    public void afterMemoChanged(Editable editable) {
        // Between start and removeView, memo edits reach the subclass's listener; at other times
        // they are dropped.
        currentMemoListener.onChange(editable);
    }

    protected abstract MemoListener getMemoListener();

    protected interface MemoListener{
        void onChange(Editable s);
    }

    private void showPosition(int nextstart){
        // Trace: if indexes holds 3, 40 and 75 and nextstart is 40, the label shows "2/". A -1
        // from a failed search, or a start not in indexes, gives 0 and clears the label.
        int pos = getPosition(nextstart);
        if(pos != 0){
            positionView.setText(pos + "/");
        }else {
            positionView.setText("");
        }
    }

    protected void showCount(){
        counterView.setText(count + "");
    }

    private int getPosition(int nextstart){
        if(indexes == null){
            // サブクラスがindexesを用意していない場合
            return 0;
        }
        // indexOf returns -1 for a start that is missing, so the result is 0 in that case and a
        // 1-based position otherwise.
        return indexes.indexOf(nextstart) + 1;
    }
}
