/*
 * Shows a dialog for picking the memo font size with a seek bar, plus and minus buttons and a
 * sample text, and saves the choice only on OK. new_size holds the pending value. Every control
 * changes it and then calls newSizeChanged, which keeps the number label, the seek bar and the
 * sample in step. OK stores new_size in SettingsDB and asks the activity to apply it. Cancel only
 * dismisses the dialog, so the stored size stays as it was.
 */
package com.valvirel.watasiha.normalmemo.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valvirel.watasiha.normalmemo.Database.SettingsDB;
import com.valvirel.watasiha.normalmemo.MainActivity;
import com.valvirel.watasiha.normalmemo.R;
import com.valvirel.watasiha.normalmemo.util.mView;

public class SetFontSizeMemoDialog {
    private Dialog dialog;
    private int old_size;
    /**
     * Sizes stay within 1..150: plus and minus stop at these bounds, and the seek bar's maximum is
     * max_size.
     */
    private int max_size = 150;
    private int min_size = 1;
    private TextView sample;
    /**
     * Overwritten in the constructor with the stored size.
     */
    private int new_size = old_size;
    private TextView size_view;
    private SeekBar seekBar;

    public SetFontSizeMemoDialog(final MainActivity activity) {
        dialog = mView.createTitledFullDialog(activity, R.string.font_size_memo, R.layout.dialog_set_font_size_memo);

        old_size = SettingsDB.getInstance().getFontSizeMemo();
        new_size = old_size;
        size_view = dialog.findViewById(R.id.size);
        seekBar = dialog.findViewById(R.id.seek_bar);
        Button plus = dialog.findViewById(R.id.plus);
        Button minus = dialog.findViewById(R.id.minus);
        sample = dialog.findViewById(R.id.sample);
        seekBar.setMax(max_size);
        seekBar.setProgress(old_size);
        size_view.setText(old_size + "");
        sample.setTextSize(old_size);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The seek bar can reach 0, which is below min_size. That progress is ignored, so
                // new_size, the label and the sample keep the last valid value, for example 1.
                if(i >= min_size) {
                    new_size = i;
                    newSizeChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(new_size < max_size) {
                    new_size ++;
                    newSizeChanged();
                }
            }
        });

        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(new_size > min_size) {
                    new_size --;
                    newSizeChanged();
                }
            }
        });

        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The size is stored first, then the activity is told to apply the memo font size.
                SettingsDB.getInstance().updateFontSizeMemo(new_size);
                activity.setFontSizeMemo();
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }

    private void newSizeChanged(){
        size_view.setText(new_size+"");
        // Setting the progress here keeps the seek bar in step when plus or minus changed the
        // size.
        seekBar.setProgress(new_size);
        sample.setTextSize(new_size);
    }
}
