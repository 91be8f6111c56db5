/*
 * Shows one memo read-only in a full-screen dialog. Title and body are filled through
 * MainActivity.setText together with the current search query's title and body terms, tags are
 * reloaded from the tag database, and colors and font size come from the shared settings. The
 * constructor hands itself to the activity, and onActivityPause dismisses it. Edit closes the
 * dialog and loads the memo into the memo editor, share sends the displayed text, and a checkbox
 * stores whether this view opens when a memo is tapped. The caller must call show after
 * construction.
 */
package com.valvirel.watasiha.normalmemo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valvirel.watasiha.normalmemo.Database.MemoDB;
import com.valvirel.watasiha.normalmemo.Database.SearchQueryForMemo;
import com.valvirel.watasiha.normalmemo.Database.SettingsDB;
import com.valvirel.watasiha.normalmemo.List.MemoData;
import com.valvirel.watasiha.normalmemo.MainActivity;
import com.valvirel.watasiha.normalmemo.R;
import com.valvirel.watasiha.normalmemo.mColor;
import com.valvirel.watasiha.normalmemo.tag.TagCache;
import com.valvirel.watasiha.normalmemo.tag.TagDatabase;
import com.valvirel.watasiha.normalmemo.util.mView;

public class ViewModeDialog {

    Dialog dialog;
    private MainActivity activity;

    public ViewModeDialog(final Activity activity, final int memo_id) {
        dialog = mView.createNoTitleFullDialog(activity, R.layout.dialog_view_mode);
        this.activity = (MainActivity) activity;
        ((MainActivity) activity).setViewModeDialog(ViewModeDialog.this);

        // The memo is read once here, so changes made later appear only in a newly built dialog.
        MemoData memoData = MemoDB.getInstance().selectData(memo_id);
        final TextView title = dialog.findViewById(R.id.title);
        final TextView body = dialog.findViewById(R.id.body);
        final TextView tags = dialog.findViewById(R.id.tags);

        ((MainActivity) activity).setText(title, SearchQueryForMemo.getInstance().getTitle(), memoData.getTitle_());
        ((MainActivity) activity).setText(body, SearchQueryForMemo.getInstance().getBody(), memoData.getBody_());
        // getTags reloads the tag ids from the database first, so the tags are current even if
        // memoData held an older list.
        tags.setText(getTags(memoData));

        // One font size from the memo settings applies to title, body and tags alike.
        float textSize = SettingsDB.getInstance().getFontSizeMemo();
        title.setTextSize(textSize);
        body.setTextSize(textSize);
        tags.setTextSize(textSize);

        // Only title and body become selectable; the tag line does not.
        title.setTextIsSelectable(true);
        body.setTextIsSelectable(true);
        title.setTextColor(mColor.getTextColor());
        title.setBackgroundColor(mColor.getBgColor());
        body.setTextColor(mColor.getTextColor());
        body.setBackgroundColor(mColor.getBgColor());
        tags.setTextColor(mColor.getTag_saucer_text_color());
        tags.setBackgroundColor(mColor.getBgColor());
        // The root gets the background color too, so areas around the text views match them.
        dialog.findViewById(R.id.root).setBackgroundColor(mColor.getBgColor());

        //リンクをタップできるようにする
        body.setMovementMethod(LinkMovementMethod.getInstance());
        //自動リンクの対象を設定する
        body.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
        //リンクを追加
        Linkify.addLinks(body, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);

        //クローズボタンのリスナー
        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //編集ボタンのリスナー
        dialog.findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor is loaded with the same id this dialog was built with.
                dialog.dismiss();
                ((MainActivity) activity).getMemoActivity().loadMemo(memo_id);
            }
        });

        //シェアボタンのリスナー
        dialog.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) activity).share(title.getText().toString(), body.getText().toString());
            }
        });

        // The listener is empty, so dismissing runs no cleanup and the activity keeps its
        // reference to this dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        // Runs last, after the text views are colored, so the checkbox uses the same text color.
        loadSettings();
    }

    /**
     * Replaces the memo's tag id list in place with the ids now in the database, which changes the
     * MemoData object as a side effect, then turns those ids into full tag names through TagCache.
     */
    private String getTags(MemoData memoData){
        memoData.getTagIdsList().clear();
        memoData.getTagIdsList().addAll(TagDatabase.getInstance().getIdList(memoData));
        return TagCache.getFullNames(memoData.getTagIdsList());
    }

    public void show(){
        dialog.show();
    }

    /**
     * Only dismisses; the object stays intact, and show can open it again.
     */
    public void onActivityPause(){
        dialog.dismiss();
    }

    private void loadSettings(){
        CheckBox checkBox = dialog.findViewById(R.id.show_this_dialog_when_tapping_memo);
        checkBox.setTextColor(mColor.getTextColor());
        // The box is checked before the listener is attached, so this first setChecked writes
        // nothing back to the settings.
        checkBox.setChecked(SettingsDB.getInstance().isShowViewScreenWhenSelectingMemo(dialog.getContext()));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved at once, not when the dialog closes.
                SettingsDB.getInstance().setShowViewScreenWhenSelectingMemo(dialog.getContext(),isChecked);
            }
        });
    }

}
