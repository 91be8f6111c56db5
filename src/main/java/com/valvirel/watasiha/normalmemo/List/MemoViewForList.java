/*
 * Builds one memo row for the main list: a left column with a checkbox and a pin toggle, a text
 * column with title, one-line body, created and updated times and tag names, and a drop-down menu
 * icon. Clicks on the text column open the memo. A long click or the menu's delete item hands the
 * memo to the activity for deletion, and the menu also offers view mode, rename, copy and tag
 * selection. Times and tags are filled later through a shared handler, and pin changes are written
 * to MemoDB before the row's stored pin and its colour are updated.
 */
package com.valvirel.watasiha.normalmemo.List;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirel.watasiha.normalmemo.Database.MemoDB;
import com.valvirel.watasiha.normalmemo.Database.SettingsDB;
import com.valvirel.watasiha.normalmemo.MainActivity;
import com.valvirel.watasiha.normalmemo.ParameterForLoad;
import com.valvirel.watasiha.normalmemo.R;
import com.valvirel.watasiha.normalmemo.dialog.RenameMemo;
import com.valvirel.watasiha.normalmemo.dialog.ViewModeDialog;
import com.valvirel.watasiha.normalmemo.mColor;
import com.valvirel.watasiha.normalmemo.tag.TagCache;
import com.valvirel.watasiha.normalmemo.tag.TagDatabase;
import com.valvirel.watasiha.normalmemo.tag.tag_view.TagSelector;
import com.valvirel.watasiha.normalmemo.tag.tag_view.tag_loader.NormalLoader;
import com.valvirel.watasiha.normalmemo.util.Time;
import com.valvirel.watasiha.normalmemo.util.mLayout;
import com.valvirel.watasiha.normalmemo.util.mView;

public class MemoViewForList implements CheckableView {

    private LinearLayout view_;
    private MemoData memo_data;
    private CheckBox cb_;
    private TextView title, body, tag_saucer, pin;
    /**
     * Shared by every row: when false, rows skip the tag lookup and leave tag_saucer empty.
     */
    static boolean showTag;

    /**
     * Created once when the class initialises; a no-argument Handler binds to that thread's
     * Looper, so posted updates run on that thread.
     */
    final static private Handler handler = new Handler();

    public MemoViewForList(final MainActivity activity, final MemoData data) {
        view_ = mView.makeLinearLayout(activity, LinearLayout.HORIZONTAL);
        // Lets code that holds only the View get this wrapper back through getTag.
        view_.setTag(this);
        // The one-pixel bottom gap shows view_'s border-coloured background beneath the coloured
        // children, drawing a separator line under each row.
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
        final TextView updated_time = new TextView(activity);
        // The time labels stay empty until the posted update runs.
        showTime(activity, created_time, updated_time, data);

        tag_saucer = new TextView(activity);
        tag_saucer.setTypeface(Typeface.SERIF);
        tag_saucer.setTextColor(mColor.getTag_saucer_text_color());

        if(showTag) {
            loadTags();
        }


        LinearLayout l_num = mView.makeLinearLayout(activity, LinearLayout.VERTICAL);

        cb_ = new CheckBox(activity);
        pin = new TextView(activity);
        pin.setText("▼\npin");
        pin.setGravity(Gravity.CENTER_HORIZONTAL);

        l_num.addView(cb_, mLayout.lp_m01);
        l_num.addView(pin, mLayout.lp_m01);

        ImageView drop_down = new ImageView(activity);
        drop_down.setImageResource(R.drawable.ic_menu);

        view_.setBackgroundColor(mColor.getBorderColor());

        title.setTextColor(mColor.getTextColor());
        body.setTextColor(mColor.getTextColor());
        created_time.setTextColor(mColor.getTextColor());
        updated_time.setTextColor(mColor.getTextColor());

        l_text.setBackgroundColor(mColor.getBgColor());
        cb_.setBackgroundColor(Color.LTGRAY);

        drop_down.setBackgroundColor(mColor.getBgColor());
        pin.setBackgroundColor(Color.LTGRAY);
        setPinColor();


        l_text.addView(title);
        l_text.addView(body);
        l_text.addView(created_time);
        l_text.addView(updated_time);

        l_text.addView(tag_saucer);

        view_.addView(l_num, mLayout.lp_wm);
        view_.addView(l_text, mLayout.lp_0m1);
        view_.addView(drop_down, mLayout.lp_wm);


        // Which screen opens depends on the view-screen setting; either way the opened time is
        // recorded afterwards.
        l_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SettingsDB.getInstance().isShowViewScreenWhenSelectingMemo(activity)) {
                    ViewModeDialog d = new ViewModeDialog(activity, getData().getId_());
                    d.show();
                } else {
                    activity.getMemoActivity().loadMemo(data.getId_());
                }
                MemoDB.getInstance().updateOpenedTime(data.getId());
            }
        });

        l_text.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Passes ParameterForLoad.INNER to the activity, the same as the menu's delete
                // item.
                activity.delete(data, ParameterForLoad.INNER);
                return true;
            }
        });

        drop_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                PopupMenu pu = new PopupMenu(activity, view);
                MenuInflater commonMenu = pu.getMenuInflater();
                Menu menu = pu.getMenu();
                commonMenu.inflate(R.menu.menu_memo_on_list, menu);

                // The listener is attached after show, but it is still in place before any item
                // can be tapped, since taps arrive later on the same thread.
                pu.show();

                pu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        if (item.getItemId() == R.id.view_mode) {
                            ViewModeDialog d = new ViewModeDialog(activity, getData().getId_());
                            d.show();
                        } else if (item.getItemId() == R.id.rename) {
                            // Passes the title view itself along with its current text, so the
                            // dialog receives both the widget and the name shown in it.
                            RenameMemo d = new RenameMemo(activity, title, getData().getId_(), title.getText().toString());
                            d.show();
                        } else if (item.getItemId() == R.id.delete) {
                            activity.delete(data, ParameterForLoad.INNER);
                        } else if (item.getItemId() == R.id.copy) {
                            // Reloads the whole list after copying so the new memo shows up.
                            MemoDB.getInstance().copy(getData().getId_());
                            activity.getMemoListActivity().getListView().loadList();
                            Toast.makeText(activity, R.string.succeed_in_copying, Toast.LENGTH_SHORT).show();
                        } else if (item.getItemId() == R.id.select_tag) {
                            // TagSelector gets this row's MemoData and tag_saucer, the same
                            // objects loadTags fills.
                            new TagSelector(activity, memo_data, tag_saucer, new NormalLoader());
                        }

                        return false;
                    }
                });
            }
        });

        pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A pin value of 0 means unpinned, so a tap toggles: 0 adds a pin, anything else
                // removes it.
                if(memo_data.getPin_() == 0)
                    addPin();
                else
                    removePin();
            }
        });



        // Runs after cb_ is added to l_num, since only then does it have layout params to cast and
        // change; this sets a 3-pixel right margin.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)cb_.getLayoutParams();
        int right = 3;
        lp.setMargins(0, 0, right, 0);
        cb_.setLayoutParams(lp);
    }

    @Override
    public View getView() {
        return view_;
    }

    @Override
    public boolean isChecked() {
        return cb_.isChecked();
    }

    @Override
    public MemoData getData() {
        return memo_data;
    }


    @Override
    public void check() {
        cb_.setChecked(true);
    }

    @Override
    public void uncheck() {
        cb_.setChecked(false);
    }

    /**
     * Only title and body follow the font size; time and tag labels keep their own.
     */
    @Override
    public void setFontSize(int size) {
        title.setTextSize(size);
        body.setTextSize(size);
    }

    /**
     * Clears the memo's tag id list before refilling it from TagDatabase, so repeat calls do not
     * add duplicates, then shows the names TagCache returns for those ids. The new thread only
     * posts the work, so the lookup itself runs on the handler's thread.
     */
    public void loadTags() {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        memo_data.getTagIdsList().clear();
                        memo_data.getTagIdsList().addAll(TagDatabase.getInstance().getIdList(memo_data));
                        tag_saucer.setText(TagCache.getFullNames(memo_data.getTagIdsList()));
                    }
                });
            }
        });
        th.start();
    }
    /**
     * Same posting pattern as loadTags: each label is a string resource prefix followed by the
     * formatted created or updated time.
     */
    private void showTime(final Context context, final TextView created_time, final TextView updated_time, final MemoData data) {
        Thread th = new Thread(new Runnable() {

            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        created_time.setText(context.getString(R.string.created) +
                                Time.format(context, data.getCreated_time_()) );
                        updated_time.setText(context.getString(R.string.updated) +
                                Time.format(context, data.getUpdated_time_()));
                    }
                });
            }
        });
        th.start();
    }

    /**
     * Stores the value MemoDB returns rather than a fixed one, so the row keeps whatever pin value
     * the database assigned.
     */
    private void addPin() {
        long r = MemoDB.getInstance().addPin(getData().getId_());
        memo_data.setPin_(r);
        setPinColor();
    }

    /**
     * Same as addPin; a returned 0 turns the label grey again.
     */
    private void removePin() {
        long r = MemoDB.getInstance().removePin(getData().getId_());
        memo_data.setPin_(r);
        setPinColor();
    }

    /**
     * Grey for a pin of 0 and the selected pin colour for any other value, so for example -1 and 5
     * both count as pinned.
     */
    private void setPinColor() {
        if(getData().getPin_() == 0)
            pin.setTextColor(Color.GRAY);
        else {
            pin.setTextColor(mColor.getSelectedPinColor());
        }
    }
}
