/*
 * Edits a SearchQuery through a full-screen dialog built from the query's own layout. The fields
 * are pre-filled from the query. Title, body and time type are written back only when OK is
 * tapped, and then onOkButtonClicked receives the activity. The date buttons and Clear change the
 * query at once, so those changes remain even if the dialog is later cancelled. For a
 * SearchQueryForMemo, the dialog also shows the query's selected tag names and opens a TagSelector
 * on the same SearchByTag.
 */
package com.valvirel.watasiha.normalmemo.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valvirel.watasiha.normalmemo.Database.Columns;
import com.valvirel.watasiha.normalmemo.Database.SearchQuery;
import com.valvirel.watasiha.normalmemo.Database.SearchQueryForMemo;
import com.valvirel.watasiha.normalmemo.MainActivity;
import com.valvirel.watasiha.normalmemo.R;
import com.valvirel.watasiha.normalmemo.tag.SearchByTag;
import com.valvirel.watasiha.normalmemo.tag.TagCache;
import com.valvirel.watasiha.normalmemo.tag.tag_view.TagSelector;
import com.valvirel.watasiha.normalmemo.tag.tag_view.tag_loader.NormalLoader;
import com.valvirel.watasiha.normalmemo.util.Range;
import com.valvirel.watasiha.normalmemo.util.Time;
import com.valvirel.watasiha.normalmemo.util.mUtil;
import com.valvirel.watasiha.normalmemo.util.mView;

import java.util.Calendar;

/**
 * 検索条件の入力を補助するダイアログ
 */
public class InputSearchCondition {
    private Dialog dialog;
    /**
     * Shared with the date-picker listener, which sets from and to directly on this object.
     */
    private SearchQuery searchQuery;

    public InputSearchCondition(MainActivity activity, SearchQuery searchQuery) {
        dialog = mView.createTitledFullDialog(activity, R.string.search_condition, searchQuery.getLayoutResourceId() );

        this.searchQuery = searchQuery;
        final EditText title = dialog.findViewById(R.id.title);
        final TextView body = dialog.findViewById(R.id.body);
        final RadioGroup time_type = dialog.findViewById(R.id.time_type);
        final Button from = dialog.findViewById(R.id.select_period_from);
        final Button to = dialog.findViewById(R.id.select_period_to);
        final Button selectTag = dialog.findViewById(R.id.select_tag);
        final TextView tags_saucer = dialog.findViewById(R.id.tags_saucer);

        title.setText(searchQuery.getTitle());
        body.setText(searchQuery.getBody());
        // An unset bound (0) shows only the label and a trailing space, because getTime returns an
        // empty string for it.
        from.setText(activity.getString(R.string.from) + " " + getTime(activity, searchQuery.getFrom()));
        to.setText(activity.getString(R.string.to) + " " + getTime(activity, searchQuery.getTo()));
        // Any time type other than the updated-time column selects the created-time radio button.
        if (searchQuery.getTime_type().equals(Columns.getUpdated_time())) {
            time_type.check(R.id.time_type_updated_time);
        } else {
            time_type.check(R.id.time_type_created_time);
        }
        from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index 0 picks the start of the chosen day's range. Passing 1 for the "to"
                // button picks the end instead.
                showDatePicker(activity, from, activity.getString(R.string.from) + " ", 0);
            }
        });
        to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(activity, to, activity.getString(R.string.to) + " ", 1);
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The query is reset right away, not on OK. Afterwards the labels are set without
                // the trailing space.
                searchQuery.clear();
                title.setText("");
                body.setText("");
                time_type.check(R.id.time_type_updated_time);
                from.setText(activity.getString(R.string.from));
                to.setText(activity.getString(R.string.to));
                // findViewById returns null when the query's layout has no tags_saucer view, so
                // that case is skipped here.
                if (tags_saucer != null) {
                    tags_saucer.setText("");
                }
            }
        });
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String titleText = title.getText().toString();
                // Only the whitespace-trimmed text is stored, via mUtil.trimWhitespace.
                searchQuery.setTitle(mUtil.trimWhitespace(titleText));
                String bodyText = body.getText().toString();
                searchQuery.setBody(mUtil.trimWhitespace(bodyText));
                if (time_type.getCheckedRadioButtonId() == R.id.time_type_updated_time) {
                    searchQuery.setTime_type(Columns.getUpdated_time());
                } else {
                    searchQuery.setTime_type(Columns.getCreated_time());
                }
                // The query must be fully updated before onOkButtonClicked runs. The dialog closes
                // only after that call returns.
                searchQuery.onOkButtonClicked(activity);
                dialog.dismiss();
            }
        });

        // Here tags_saucer, select_tag and tag_conditions are used without null checks, so a memo
        // query's layout must contain all three.
        if (searchQuery instanceof SearchQueryForMemo) {
            SearchQueryForMemo memoQuery = (SearchQueryForMemo) searchQuery;
            memoQuery.setTagConditionView(dialog.findViewById(R.id.tag_conditions));
            SearchByTag searchByTag = memoQuery.getSearchByTag();
            String fullNames = TagCache.getFullNames(searchByTag.getTagIdsList());
            tags_saucer.setText(fullNames);
            selectTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selector gets the same SearchByTag and label view. This dialog doesn't
                    // refresh the label after the selector is created.
                    new TagSelector(activity, searchByTag, tags_saucer, new NormalLoader());
                }
            });
        }
    }

    public void show() {
        dialog.show();
    }

    /**
     * The picker always opens on today's date, not on the bound already stored in the query.
     */
    private void showDatePicker(MainActivity activity, final Button showPickedTime, final String prefix, final int zero_one) {
        Calendar calendar = Calendar.getInstance();
        // This local variable hides the dialog field, so only the date picker is shown here.
        DatePickerDialog dialog = new DatePickerDialog(
                activity,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months are 0-based, as is Calendar.MONTH above, so the values
                        // are passed on unchanged.
                        Range range = Time.getRangeMillis(year, month, dayOfMonth);
                        long millis = range.get(zero_one);
                        if (zero_one == 0) {//0:fromミリ秒, 1:toミリ秒
                            searchQuery.setFrom(millis);
                        } else {
                            searchQuery.setTo(millis);
                        }
                        String time = Time.format(activity,millis);
                        // The button label becomes the prefix plus the formatted millisecond value
                        // that was just stored.
                        showPickedTime.setText(prefix + time);
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        dialog.show();
    }

    /**
     * A time of 0 means no bound is set and gives an empty string. Any other value is formatted by
     * Time.format.
     */
    private String getTime(MainActivity activity, long time) {
        if (time == 0L) {
            return "";
        }
        return Time.format(activity, time);
    }
}
