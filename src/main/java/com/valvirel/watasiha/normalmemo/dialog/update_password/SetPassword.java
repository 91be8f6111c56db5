/*
 * Lets the user choose a new password by typing it twice. If the two fields are equal, the text is
 * written to the settings table through MyDatabase; otherwise nothing is stored. Either way a
 * toast reports the result and the dialog closes, so after a mismatch the user must open it again.
 */
package com.valvirel.watasiha.normalmemo.dialog.update_password;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valvirel.watasiha.normalmemo.Database.Columns;
import com.valvirel.watasiha.normalmemo.Database.MyDatabase;
import com.valvirel.watasiha.normalmemo.Database.SettingsDB;
import com.valvirel.watasiha.normalmemo.R;
import com.valvirel.watasiha.normalmemo.util.mView;

public class SetPassword {

    private Dialog dialog;

    public SetPassword(final Activity activity){
        dialog = mView.createTitledDialog(
                activity,
                activity.getString(R.string.set_password),
                R.layout.dialog_set_password
        );

        //キャンセルボタンのリスナー設定
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //OKボタンのリスナー設定
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only condition is that the two fields are equal; the text itself is not
                // checked.
                if (getNewPassword().equals(getReEnteredPassword())) {
                    // The success toast follows the update call, and nothing here checks the
                    // update's result.
                    updatePassword();
                    Toast.makeText(activity,
                            activity.getString(R.string.succeeded_updating_password),
                            Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(activity,
                            activity.getString(R.string.failed_to_update_password),
                            Toast.LENGTH_SHORT)
                            .show();
                }
                // The dialog closes on both branches, so a mismatch does not leave the fields open
                // for another try.
                dialog.dismiss();
            }
        });
    }

    public void show(){
        dialog.show();
    }

    /**
     * updatePassword reads this field again instead of reusing the value compared in the click
     * handler.
     */
    private String getNewPassword(){
        EditText editText = dialog.findViewById(R.id.new_password);
        return editText.getText().toString();
    }

    private String getReEnteredPassword(){
        EditText editText = dialog.findViewById(R.id.re_enter_of_new_password);
        return editText.getText().toString();
    }

    private void updatePassword() {
        ContentValues cv = new ContentValues();
        // The typed text is stored as it is, under the column name that Columns supplies.
        cv.put(Columns.getPassword(), getNewPassword());
        // The values hold only the password column, and the target is the settings table named by
        // SettingsDB in "tasks.db".
        MyDatabase.getInstance().updateValue("tasks.db", SettingsDB.getInstance().getTable_name(), cv);
    }

}
