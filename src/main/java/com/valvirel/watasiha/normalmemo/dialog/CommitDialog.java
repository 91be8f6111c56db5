/*
 * Shows an input dialog whose OK button passes the typed text to a Callback and then closes.
 * Cancel closes without calling it.
 */
package com.valvirel.watasiha.normalmemo.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valvirel.watasiha.normalmemo.MainActivity;
import com.valvirel.watasiha.normalmemo.R;
import com.valvirel.watasiha.normalmemo.util.mView;

/**
 * コミットする時の、コメント入力用ダイアログ
 */
public class CommitDialog {
    /**
     * Receives the field's text exactly as typed, which may be empty, since nothing trims or
     * checks it.
     */
    public interface Callback{
        void execute(String comment);
    }
    Dialog dialog;

    public CommitDialog(MainActivity activity, Callback callback) {
        dialog = mView.createDialog(activity, R.layout.dialog_input_string);
        TextView title = dialog.findViewById(R.id.title);
        title.setText(R.string.commit);
        EditText input_field = dialog.findViewById(R.id.input_field);
        input_field.setHint(R.string.comment);
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read again at tap time, so the callback gets whatever the user
                // typed.
                String comment = ((EditText)dialog.findViewById(R.id.input_field)).getText().toString();
                // The callback runs before dismiss, so it works while the dialog is still on
                // screen.
                callback.execute(comment);
                dialog.dismiss();
            }
        });
    }

    public void show(){
        dialog.show();
    }
}
