/*
 * Checks the settings dialog, the font size dialog and the password flows through the UserActions
 * helpers, reading the SettingsDB singleton directly to confirm what was stored. Each test starts
 * its own activity in try-with-resources. The settings test shows that each check box is saved the
 * moment it is tapped, applied to the open screen, and restored after the activity is recreated.
 * The font size test shows the seek bar and buttons move together and only OK stores the size. The
 * password tests cover mismatch, verification of the current password, and the lock check on
 * resume.
 */
package com.valvirel.watasiha.normalmemo;

import static com.valvirel.watasiha.normalmemo.UserActions.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valvirel.watasiha.normalmemo.Database.SettingsDB;

import org.junit.Test;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.TimeZone;

/** The settings dialog, the font size dialog and the password. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static int background(MainActivity a) {
        // Assumes the memos view's background is a ColorDrawable; any other drawable makes the
        // cast throw ClassCastException.
        return ((ColorDrawable) a.findViewById(R.id.memos).getBackground()).getColor();
    }

    static boolean checked(Dialog settings, int id) {
        // Reads the check box with this id from the settings dialog.
        return ((CheckBox) settings.findViewById(id)).isChecked();
    }

    @Test
    public void settingsAreSavedAtOnceAppliedAndKept() {
        // day colours show only by day: put the clock at noon
        TimeZone zone = TimeZone.getDefault();
        // Sets a default time zone in which the local hour is 12. offset = floorMod(24 - utcHour,
        // 24) - 12, so UTC hour 3 gives +9 (3 + 9 = 12) and UTC hour 20 gives -8 (20 - 8 = 12).
        // The offset always falls between -12 and +11.
        int hour = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
        int offset = Math.floorMod(12 - hour + 12, 24) - 12;
        // The format produces zone ids such as GMT+9, GMT-8 or GMT+0.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
        // The finally block restores the original zone so the change cannot leak into later tests.
        try (ActivityController<MainActivity> c = start()) {
            MainActivity a = c.get();
            LinearLayout root = a.findViewById(R.id.root);
            int lightBackground = background(a);
            // Enabling the counter adds one view at index 0 of root; the next assertions read it
            // from there.
            int children = root.getChildCount();
            menu(a, R.id.settings);
            Dialog s = dialog();
            assertFalse(checked(s, R.id.enable_character_counter));
            assertTrue(checked(s, R.id.count_newline));
            click(s, R.id.enable_character_counter);
            assertEquals(children + 1, root.getChildCount());
            type(a.getBodyView(), "a\nb");
            // "a\nb" is three characters. With count_newline on, the newline counts, giving 3;
            // once it is unchecked the count is 2 and the "(cnl)" mark goes away.
            assertEquals("3 Title:0 Body:3 (cnl)", ((TextView) root.getChildAt(0)).getText().toString());
            click(s, R.id.count_newline);
            assertEquals("2 Title:0 Body:2", ((TextView) root.getChildAt(0)).getText().toString());
            click(s, R.id.dark_mode);
            click(s, R.id.enable_password_lock);
            click(s, R.id.show_tags_on_list);
            // Both values are already stored while the dialog is still open, before close is
            // tapped.
            assertTrue(SettingsDB.getInstance().isEnablePasswordLock());
            assertFalse(SettingsDB.getInstance().isShowTagsOnList());
            click(s, R.id.close);

            // recreate makes a new activity, so every checked box below must come from stored
            // settings. That is why a is fetched again.
            c.recreate();
            idle();
            a = c.get();
            // Dark mode gives a background different from the light one captured at noon.
            assertNotEquals(lightBackground, background(a));
            menu(a, R.id.settings);
            s = dialog();
            assertTrue(checked(s, R.id.enable_character_counter));
            assertFalse(checked(s, R.id.count_newline));
            assertTrue(checked(s, R.id.dark_mode));
            assertTrue(checked(s, R.id.enable_password_lock));
            assertFalse(checked(s, R.id.show_tags_on_list));
            click(s, R.id.dark_mode);
            click(s, R.id.close);
            // After dark mode is turned off, going to the list and back to a new memo shows the
            // light background again without recreating the activity.
            menu(a, R.id.memo_list);
            menu(a, R.id.create_a_memo);
            assertEquals(lightBackground, background(a));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void fontSizeBySeekBarAndButtons() {
        try (ActivityController<MainActivity> c = start()) {
            MainActivity a = c.get();
            menu(a, R.id.settings);
            click(dialog(), R.id.font_size_memo);
            Dialog f = dialog();
            SeekBar bar = f.findViewById(R.id.seek_bar);
            // A fresh font size dialog starts at progress 20.
            assertEquals(20, bar.getProgress());
            // Setting progress from code still triggers the change listener, which updates the
            // size label after idle.
            bar.setProgress(120);
            idle();
            assertEquals("120", ((TextView) f.findViewById(R.id.size)).getText().toString());
            click(f, R.id.plus);
            click(f, R.id.plus);
            click(f, R.id.minus);
            // Plus, plus, minus from 120 gives 121.
            assertEquals(121, bar.getProgress());
            TextView sample = f.findViewById(R.id.sample);
            // getTextSize is in pixels; dividing by scaledDensity converts it back to sp, so the
            // sample shows 121 sp.
            assertEquals(121f, sample.getTextSize() / a.getResources().getDisplayMetrics().scaledDensity, 0.01);
            click(f, R.id.ok);
            assertEquals(121, SettingsDB.getInstance().getFontSizeMemo());
            // OK stores 121 and gives the memo body the sample's text size.
            assertEquals(sample.getTextSize(), a.getBodyView().getTextSize(), 0.01);

            menu(a, R.id.settings);
            click(dialog(), R.id.font_size_memo);
            f = dialog();
            assertEquals(121, ((SeekBar) f.findViewById(R.id.seek_bar)).getProgress());
            click(f, R.id.minus);
            // Minus then cancel discards the change, so the stored size stays 121.
            click(f, R.id.cancel);
            assertEquals(121, SettingsDB.getInstance().getFontSizeMemo());
        }
    }

    /**
     * Expects the new-password dialog to open straight away, as it does while the stored password
     * is empty. Once a password is stored, update_password first asks for the current one, as
     * setAndChangePassword shows.
     */
    static void setPassword(MainActivity a, String first, String again) {
        menu(a, R.id.settings);
        click(dialog(), R.id.update_password);
        Dialog p = dialog();
        type(p.findViewById(R.id.new_password), first);
        type(p.findViewById(R.id.re_enter_of_new_password), again);
        click(p, R.id.ok);
    }

    @Test
    public void setAndChangePassword() {
        try (ActivityController<MainActivity> c = start()) {
            MainActivity a = c.get();
            setPassword(a, "one", "two");
            assertEquals("Passwords do not match", toast());
            // A mismatch stores nothing, so the password is still the empty default.
            assertEquals("", SettingsDB.getInstance().getPassword());
            setPassword(a, "one", "one");
            assertEquals("Password updated", toast());
            assertEquals("one", SettingsDB.getInstance().getPassword());

            // With a password stored, the first dialog asks for the current password, and a wrong
            // entry only shows a toast.
            menu(a, R.id.settings);
            click(dialog(), R.id.update_password);
            type(dialog().findViewById(R.id.user_input), "wrong");
            click(dialog(), R.id.ok);
            assertEquals("Incorrect password", toast());
            menu(a, R.id.settings);
            click(dialog(), R.id.update_password);
            type(dialog().findViewById(R.id.user_input), "one");
            click(dialog(), R.id.ok);
            // After the correct current password, the latest dialog is the new-password form.
            type(dialog().findViewById(R.id.new_password), "three");
            type(dialog().findViewById(R.id.re_enter_of_new_password), "three");
            click(dialog(), R.id.ok);
            assertEquals("three", SettingsDB.getInstance().getPassword());
        }
    }

    @Test
    public void lockedStartAsksForThePassword() {
        try (ActivityController<MainActivity> c = start()) {
            MainActivity a = c.get();
            // A title is typed before the lock is turned on, to check that it stays hidden until
            // the right password is given.
            type(a.getTitleView(), "secret");
            setPassword(a, "pw", "pw");
            menu(a, R.id.settings);
            click(dialog(), R.id.enable_password_lock);
            click(dialog(), R.id.close);
            // Pausing and resuming triggers the lock. While it waits for the password, no memo
            // title is shown.
            c.pause().resume();
            idle();
            assertEquals("", a.getMemoTitle());
            type(dialog().findViewById(R.id.user_input), "pw");
            click(dialog(), R.id.ok);
            assertEquals("secret", a.getMemoTitle());

            c.pause().resume();
            idle();
            // A wrong password on a locked start finishes the activity, and the memo title never
            // appears.
            type(dialog().findViewById(R.id.user_input), "nope");
            click(dialog(), R.id.ok);
            assertEquals("Incorrect password", toast());
            assertTrue(a.isFinishing());
            assertEquals("", a.getMemoTitle());
        }
    }
}
