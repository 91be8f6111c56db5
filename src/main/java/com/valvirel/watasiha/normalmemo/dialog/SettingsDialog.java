/*
 * Shows the settings dialog. Its checkboxes start from the stored settings, and each toggle is
 * written straight to SettingsDB, with no OK step. The character-counter options and dark mode
 * also pass the change on to the activity or to mColor. The password-lock and tag-list options are
 * only stored. The password and font-size buttons open their own dialogs and close this one.
 */
package com.valvirel.watasiha.normalmemo.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.valvirel.watasiha.normalmemo.Database.SettingsDB;
import com.valvirel.watasiha.normalmemo.MainActivity;
import com.valvirel.watasiha.normalmemo.R;
import com.valvirel.watasiha.normalmemo.dialog.update_password.AuthenticatePassword;
import com.valvirel.watasiha.normalmemo.dialog.update_password.SetPassword;
import com.valvirel.watasiha.normalmemo.mColor;
import com.valvirel.watasiha.normalmemo.util.mView;

public class SettingsDialog {
    private Dialog dialog;

    public SettingsDialog(final MainActivity activity) {
        dialog = mView.createTitledDialog(activity,
                activity.getString(R.string.settings), R.layout.dialog_settings);

        // パスワードを使うか？
        CheckBox enable_PassWordLock_Checkbox = dialog.findViewById(R.id.enable_password_lock);
        // setChecked runs before the listener is attached, so loading the stored value does not
        // write it back.
        enable_PassWordLock_Checkbox.setChecked(SettingsDB.getInstance().isEnablePasswordLock());
        enable_PassWordLock_Checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SettingsDB.getInstance().updatePasswordLock(b);
            }
        });

        // 文字カウンターを表示するか？
        CheckBox t = dialog.findViewById(R.id.enable_character_counter);
        t.setChecked(SettingsDB.getInstance().isEnableCharacterCounter());
        t.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SettingsDB.getInstance().updateCharacterCounter(b);
                activity.EnableCharacterCounter(b);
            }
        });
        // 文字カウンターに改行を含めるか？
        t = dialog.findViewById(R.id.count_newline);
        t.setChecked(SettingsDB.getInstance().isCountNewLine());
        t.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SettingsDB.getInstance().updateCountNewLine(b);
                activity.countNewline(b);
            }
        });

        CheckBox darkmode = dialog.findViewById(R.id.dark_mode);
        darkmode.setChecked(mColor.isDarkMode());
        darkmode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean darkMode) {
                SettingsDB.getInstance().setDarkMode(activity, darkMode);
                mColor.setDarkMode(darkMode);
            }
        });

        CheckBox displayTags= dialog.findViewById(R.id.show_tags_on_list);
        displayTags.setChecked(SettingsDB.getInstance().isShowTagsOnList());
        displayTags.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SettingsDB.getInstance().updateShowTagsOnList(b);
            }
        });

        dialog.findViewById(R.id.update_password).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                String password = SettingsDB.getInstance().getPassword();
                // An empty stored password leads to SetPassword; any other value leads to
                // AuthenticatePassword.
                if(password.equals("")){
                    new SetPassword(activity).show();
                }else{
                    new AuthenticatePassword(activity).show();
                }
                // This dialog is dismissed after the next one is shown, so only the new dialog
                // stays open.
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.font_size_memo).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                new SetFontSizeMemoDialog(activity).show();
                // The font-size dialog reads the stored size itself, so nothing is passed to it
                // but the activity.
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
