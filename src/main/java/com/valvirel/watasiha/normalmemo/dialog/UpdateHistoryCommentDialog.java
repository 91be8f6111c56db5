/*
 * Shows a one-field input dialog prefilled with the current comment. OK hands the edited text to
 * the caller's Callback and closes the dialog; cancel closes it without calling back.
 */
package com.valvirel.watasiha.normalmemo.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valvirel.watasiha.normalmemo.MainActivity;
import com.valvirel.watasiha.normalmemo.R;
import com.valvirel.watasiha.normalmemo.util.mView;

public class UpdateHistoryCommentDialog {
    Dialog dialog;

    public UpdateHistoryCommentDialog(final MainActivity activity, String current_comment,
                                      final Callback callback) {
        dialog = mView.createDialog(activity, R.layout.dialog_input_string);
        TextView title = dialog.findViewById(R.id.title);
        title.setText(R.string.update_comment);
        EditText input = dialog.findViewById(R.id.input_field);
        input.setText(current_comment);

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is read at tap time, so the callback gets the edited text, which may
                // be empty or unchanged.
                EditText t = dialog.findViewById(R.id.input_field);
                String after_replaced = t.getText().toString();
                // The callback runs before the dialog is dismissed.
                callback.execute(after_replaced);
                dialog.dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }

    /**
     * Receives the entered text once for each OK tap.
     */
    public interface Callback {
        void execute(String s);
    }
}
