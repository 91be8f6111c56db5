/*
 * Builds and sizes the app's dialogs and a few views in code. The create methods set a layout and
 * make the dialog non-cancelable. The full variants also resize the dialog to the full width and
 * 90 percent of the screen height through its window attributes and pin it to the bottom; callers
 * still have to show these dialogs. makeListViewDialog puts a title, a list and a cancel button in
 * a vertical LinearLayout, shows the dialog itself, and passes item clicks to a
 * ListViewItemClicked. clearSpans strips color spans like those set by
 * mUtil.highlightMatchedWords.
 */
package com.valvirel.watasiha.normalmemo.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valvirel.watasiha.normalmemo.R;
import com.valvirel.watasiha.normalmemo.dialog.ListViewItemClicked;

import java.util.List;

public class mView {

    /**
     * Private, so the class is only used through its static methods.
     */
    private mView() {

    }

    public static LinearLayout makeLinearLayout(Context context, int orientation) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(orientation);
        return linearLayout;
    }

    public static Dialog createNoTitleFullDialog(Context context, int layout) {
        Dialog dialog = new Dialog(context);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        setDialogSizeBiggest(dialog);
        setDialogLocationBottom(dialog);
        return dialog;
    }

    /**
     * resId is a string resource for the title; unlike createTitledDialog, the result stays
     * non-cancelable.
     */
    public static Dialog createTitledFullDialog(Context context, int resId, int layout) {
        // Gets the full size but keeps the title bar, unlike createNoTitleFullDialog.
        Dialog dialog = createFullDialog(context, layout);
        dialog.setTitle(context.getString(resId));
        return dialog;
    }

    private static Dialog createFullDialog(Context context, int layout) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        setDialogSizeBiggest(dialog);
        setDialogLocationBottom(dialog);
        return dialog;
    }

    public static Dialog createTitledDialog(Context context, String title, int layout) {
        Dialog dialog = createDialog(context, layout);
        dialog.setTitle(title);
        // Overrides the non-cancelable setting from createDialog, so the back key can close this
        // dialog.
        dialog.setCancelable(true);
        return dialog;
    }

    public static Dialog createDialog(Context context, int layout) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        // A rate of 1 means the full screen width in pixels.
        setDialogWidth(dialog, 1);
        return dialog;
    }

    public static void setDialogWidth(Dialog d, double rate) {
        // rate scales the display width; 0.5 on a 1080-pixel display gives 540.
        int w = (int) (d.getContext().getResources().getDisplayMetrics().widthPixels * rate);
        WindowManager.LayoutParams lp = d.getWindow().getAttributes();
        if (lp != null) {
            lp.width = w;
            d.getWindow().setAttributes(lp);
        }
    }

    /**
     * The rates are fractions of the display size, truncated to whole pixels.
     */
    private static void setDialogSize(Dialog d, double heightRate, double widthRate) {
        android.util.DisplayMetrics dm = d.getContext().getResources().getDisplayMetrics();

        int h = (int) (dm.heightPixels * heightRate);
        int w = (int) (dm.widthPixels * widthRate);

        WindowManager.LayoutParams lp = d.getWindow().getAttributes();
        if (lp != null) {
            lp.width = w;
            lp.height = h;
            d.getWindow().setAttributes(lp);
        }
    }

    public static void setDialogLocationBottom(Dialog dialog) {
        Window dlgWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dlgWindow.getAttributes();
        // Only the gravity changes; the other attributes, including any size set before, are
        // written back unchanged.
        lp.gravity = Gravity.BOTTOM;
        dlgWindow.setAttributes(lp);
    }

    private static void setDialogSizeBiggest(Dialog dialog) {
        // 0.9 of the height and all of the width, so a 2000 by 1080 display gives 1800 by 1080.
        setDialogSize(dialog, 0.9, 1);
    }

    private static ListView makeListView(Context context, int layout, List strList) {
        ListView listview = new ListView(context);
        listview.setAdapter(new ArrayAdapter<String>(context, layout, strList) {
            @Override
            public View getView(int pos, View v, ViewGroup parent) {
                // The cast requires the list item layout to produce a TextView.
                return (TextView) super.getView(pos, v, parent);
            }
        });
        // Lets typed text filter the rows through the adapter's filter.
        listview.setTextFilterEnabled(true);
        return listview;
    }

    /**
     * title is a string resource; the dialog is shown before it is returned.
     */
    public static Dialog makeListViewDialog(final Context context, int title, List strList, final ListViewItemClicked listviewDialog) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout ly = makeLinearLayout(context, LinearLayout.VERTICAL);
        dialog.setContentView(ly);

        TextView tv = new TextView(context);
        tv.setText(context.getString(title));

        ListView lv = makeListView(context, R.layout.list_item, strList);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The callback runs first and the dialog closes after it, so the callback runs
                // while the dialog is still open.
                listviewDialog.onItemClick(context, parent, view, position, id);

                dialog.dismiss();
            }
        });

        Button btn = new Button(context);
        btn.setText(context.getText(R.string.cancel));

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ly.addView(tv);
        ly.addView(lv);
        ly.addView(btn);

        // Sized before show, like the full dialogs (90 percent height, full width), but with no
        // bottom gravity here.
        setDialogSizeBiggest(dialog);
        dialog.show();

        return dialog;
    }

    public static void hideKeyBoard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so the keyboard for this window is hidden without
        // needing the focused view.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static void clearSpans(Editable text) {
        int start = 0;
        int end = text.length();

        // Collects every span over the whole text, then removes only foreground and background
        // color spans; all other spans stay.
        Object[] spans = text.getSpans(start, end, Object.class);
        for (Object span : spans) {
            if ((span instanceof ForegroundColorSpan) || (span instanceof BackgroundColorSpan)) {
                text.removeSpan(span);
            }
        }
    }

}
