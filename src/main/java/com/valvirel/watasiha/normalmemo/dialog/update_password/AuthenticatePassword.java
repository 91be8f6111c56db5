/*
 * Asks for the stored password and compares the typed text with it using exact string equality. It
 * has two uses: show keeps the constructor's listeners, where a match opens SetPassword so the
 * password can be changed, while showForLoggingIn replaces both listeners so that a match logs the
 * activity in and a mismatch or cancel finishes it. Every OK click closes the dialog whatever the
 * result.
 */
package com.valvirel.watasiha.normalmemo.dialog.update_password;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valvirel.watasiha.normalmemo.Database.SettingsDB;
import com.valvirel.watasiha.normalmemo.MainActivity;
import com.valvirel.watasiha.normalmemo.R;
import com.valvirel.watasiha.normalmemo.util.mView;

public class AuthenticatePassword {

    private Dialog dialog;

    /**
     * These default listeners serve the password change; showForLoggingIn overwrites both of them.
     */
    public AuthenticatePassword(final Activity activity) {
        dialog = mView.createTitledDialog(
                activity,
                activity.getString(R.string.authenticate_password),
                R.layout.dialog_authenticate_password);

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
                if (getUserInput().equals(getPassword())){
                    // The new dialog opens before this one is dismissed and does not depend on it.
                    new SetPassword(activity).show();
                } else {
                    Toast.makeText(
                            activity,
                            activity.getString(R.string.incorrect_password),
                            Toast.LENGTH_SHORT)
                            .show();
                }
                dialog.dismiss();
            }
        });
    }

    public void show(){
        dialog.show();
    }

    /**
     * Replaces the listeners set by the constructor, so after this call the instance keeps the
     * login behavior even if show is used later.
     */
    public void showForLoggingIn(final MainActivity activity){
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getUserInput().equals(getPassword())) {
                    activity.logIn();
                } else {
                    Toast.makeText(
                            activity,
                            activity.getString(R.string.incorrect_password),
                            Toast.LENGTH_SHORT)
                            .show();
                    // A wrong password at login allows no retry, because the activity is closed.
                    activity.finish();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reads the field on every click, so nothing is kept between attempts.
     */
    private String getUserInput() {
        EditText editText = dialog.findViewById(R.id.user_input);
        return editText.getText().toString();
    }

    private String getPassword() {
        return SettingsDB.getInstance().getPassword();
    }

}
