/*
 * Builds a simpler memo row for the tag-button dialog: a single text column with title, one-line
 * body, created and updated times and tag names, with no checkbox, pin or menu. All labels are
 * filled synchronously in the constructor, tag names included. Tapping the row loads the memo into
 * the memo screen and dismisses the static TagButtons.dialog, so that dialog must exist when the
 * row is clicked.
 */
package com.valvirel.watasiha.normalmemo.List;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirel.watasiha.normalmemo.MainActivity;
import com.valvirel.watasiha.normalmemo.R;
import com.valvirel.watasiha.normalmemo.mColor;
import com.valvirel.watasiha.normalmemo.tag.TagButtons;
import com.valvirel.watasiha.normalmemo.tag.TagCache;
import com.valvirel.watasiha.normalmemo.tag.TagDatabase;
import com.valvirel.watasiha.normalmemo.util.Time;
import com.valvirel.watasiha.normalmemo.util.mLayout;
import com.valvirel.watasiha.normalmemo.util.mView;

public class MemoViewForTagButton implements CheckableView {
    private LinearLayout view_;
    private MemoData memo_data;
    private TextView title, body, tag_saucer;

    public MemoViewForTagButton(final MainActivity activity, final MemoData data) {
        view_ = mView.makeLinearLayout(activity, LinearLayout.HORIZONTAL);
        view_.setTag(this);
        // The bottom padding lets the border-coloured background show as a one-pixel line under
        // the text column.
        view_.setPadding(0, 0, 0, 1);

        memo_data = data;

        LinearLayout l_text = mView.makeLinearLayout(activity, LinearLayout.VERTICAL);

        title = new TextView(activity);
        title.setText(data.getTitle_());
        title.setTypeface(Typeface.DEFAULT_BOLD);

        body = new TextView(activity);
        body.setText(data.getBody_());
        body.setSingleLine();
        body.setEllipsize(TextUtils.TruncateAt.END);

        final TextView created_time = new TextView(activity);
        created_time.setText(activity.getString(R.string.created) + Time.format(activity, data.getCreated_time_()));
        final TextView updated_time = new TextView(activity);
        updated_time.setText(activity.getString(R.string.updated) +  Time.format(activity, data.getUpdated_time_()));


        tag_saucer = new TextView(activity);
        tag_saucer.setTypeface(Typeface.SERIF);
        tag_saucer.setTextColor(mColor.getTag_saucer_text_color());

        // Unlike MemoViewForList, tags load every time and before the row is shown.
        loadTags();

        view_.setBackgroundColor(mColor.getBorderColor());

        title.setTextColor(mColor.getTextColor());
        body.setTextColor(mColor.getTextColor());
        created_time.setTextColor(mColor.getTextColor());
        updated_time.setTextColor(mColor.getTextColor());

        l_text.setBackgroundColor(mColor.getBgColor());


        l_text.addView(title);
        l_text.addView(body);
        l_text.addView(created_time);
        l_text.addView(updated_time);
        l_text.addView(tag_saucer);


        view_.addView(l_text, mLayout.lp_0m1);


        l_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.getMemoActivity().loadMemo(data.getId_());
                TagButtons.dialog.dismiss();
            }
        });

    }

    /**
     * There is no checkbox here, so check and uncheck do nothing and isChecked always reports
     * false.
     */
    @Override
    public void check() {}

    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public void uncheck() {}

    @Override
    public View getView() {
        return view_;
    }

    @Override
    public MemoData getData() {
        return memo_data;
    }

    /**
     * Only title and body are resized.
     */
    @Override
    public void setFontSize(int size) {
        title.setTextSize(size);
        body.setTextSize(size);
    }

    /**
     * Clears then refills the memo's tag ids from TagDatabase so repeat calls do not duplicate
     * them, then shows TagCache's full names.
     */
    private void loadTags() {
        memo_data.getTagIdsList().clear();
        memo_data.getTagIdsList().addAll(TagDatabase.getInstance().getIdList(memo_data));
        tag_saucer.setText(TagCache.getFullNames(memo_data.getTagIdsList()));
    }
}
