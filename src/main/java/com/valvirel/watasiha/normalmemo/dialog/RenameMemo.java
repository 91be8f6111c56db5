/*
 * Prompts for a new memo name, starting from the current one. OK stores the name in MemoDB for
 * sheet_id and shows it in title_view. Cancel closes the dialog and changes nothing.
 */
package com.valvirel.watasiha.normalmemo.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valvirel.watasiha.normalmemo.Database.MemoDB;
import com.valvirel.watasiha.normalmemo.MainActivity;
import com.valvirel.watasiha.normalmemo.R;
import com.valvirel.watasiha.normalmemo.util.mView;

public class RenameMemo {
    Dialog dialog;
    public RenameMemo(MainActivity activity, TextView title_view, int sheet_id, String name) {
        dialog = mView.createDialog(activity, R.layout.dialog_input_string);
        TextView title = dialog.findViewById(R.id.title);
        title.setText(R.string.rename);
        EditText input_field = dialog.findViewById(R.id.input_field);
        input_field.setText(name);
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local hides the constructor's name parameter. The text is taken untrimmed,
                // and an empty string is accepted.
                String name = ((EditText)dialog.findViewById(R.id.input_field)).getText().toString();
                // The name is written to the database before the label is updated, so the label
                // shows what was stored.
                MemoDB.getInstance().rename(sheet_id, name);
                title_view.setText(name);
                dialog.dismiss();
            }
        });
    }
    public void show(){
        dialog.show();
    }
}
