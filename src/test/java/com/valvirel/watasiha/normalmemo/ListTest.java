/*
 * Robolectric tests for the memo list page, the trash can activity, the search dialog and the
 * manual dialog. The helpers locate views by child position, not by id. The list's first child
 * holds the rows and its second child is the footer. In each row, child 0 holds the checkbox and
 * pin, child 1 holds the text with the title first, and child 2 opens the row menu. startOnList
 * writes memos straight into the databases before the list is shown, so the list loads them when
 * it opens. The tests then assert on titles, the footer info text, toasts and database counts.
 */
package com.valvirel.watasiha.normalmemo;

import static com.valvirel.watasiha.normalmemo.UserActions.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.normalmemo.Database.MemoDB;
import com.valvirel.watasiha.normalmemo.tag.TagDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The memo list, the trash can and the search dialog. */
@RunWith(RobolectricTestRunner.class)
public class ListTest {

    /**
     * Rows sit two levels below the list's first child; a layout change there breaks every helper
     * built on this one.
     */
    static ViewGroup rowsView(MainActivity a) {
        ViewGroup memos = a.findViewById(R.id.memos);
        return (ViewGroup) ((ViewGroup) memos.getChildAt(0)).getChildAt(0);
    }

    static List<String> titles(MainActivity a) {
        List<String> titles = new ArrayList<>();
        ViewGroup rows = rowsView(a);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Child 1 of a row is its text block, and its first TextView holds the title.
            ViewGroup text = (ViewGroup) ((ViewGroup) rows.getChildAt(i)).getChildAt(1);
            titles.add(((TextView) text.getChildAt(0)).getText().toString());
        }
        return titles;
    }

    static ViewGroup row(MainActivity a, String title) {
        // An absent title gives index -1, and getChildAt returns null for it.
        return (ViewGroup) rowsView(a).getChildAt(titles(a).indexOf(title));
    }

    static CheckBox checkbox(ViewGroup row) {
        return (CheckBox) ((ViewGroup) row.getChildAt(0)).getChildAt(0);
    }

    static View pin(ViewGroup row) {
        return ((ViewGroup) row.getChildAt(0)).getChildAt(1);
    }

    /** Footer icons: previous, next, trash can, sort, search, new memo. */
    static View footer(MainActivity a, int index) {
        ViewGroup memos = a.findViewById(R.id.memos);
        // find returns the footer's ImageViews in layout order, so the index follows the order
        // given in the comment above.
        return find(memos.getChildAt(1), ImageView.class).get(index);
    }

    static String info(MainActivity a) {
        ViewGroup memos = a.findViewById(R.id.memos);
        // The first TextView in the footer holds the range shown and the total, for example
        // "1-30\n/36".
        return find(memos.getChildAt(1), TextView.class).get(0).getText().toString();
    }

    static void rowMenu(MainActivity a, String title, int itemId) {
        // Child 2 is the row's menu button; pick then chooses the item from the menu it opens.
        click(row(a, title).getChildAt(2));
        pick(itemId);
    }

    /** Starts the app, writes the test's memos, then shows the list. */
    static ActivityController<MainActivity> startOnList(Runnable memos) {
        ActivityController<MainActivity> c = start();
        // The memos are written after start and before switching to the list, so they are already
        // stored when the list reads them.
        memos.run();
        menu(c.get(), R.id.memo_list);
        return c;
    }

    @Test
    public void pagesOfThirtyPinnedFirst() {
        try (ActivityController<MainActivity> c = startOnList(() -> {
            for (int i = 1; i <= 35; i++) {
                memo(String.format("m%02d", i), "");
            }
        })) {
            MainActivity a = c.get();
            menu(a, R.id.sort_by_title);
            // The 35 memos plus the untitled memo present after start make 36, so page 1 covers
            // 1-30; in descending title order m35 leads.
            assertEquals("1-30\n/36", info(a));
            assertEquals("m35", titles(a).get(0));
            click(pin(row(a, "m10")));
            // The title order is chosen again after pinning, and the pinned m10 then leads, ahead
            // of m35.
            menu(a, R.id.sort_by_title);
            assertEquals("m10", titles(a).get(0));
            assertEquals("m35", titles(a).get(1));
            click(footer(a, 1));
            assertEquals("31-36\n/36", info(a));
            // Page 2 holds the remaining 6 rows, 31-36: m05 down to m01 and then the untitled
            // memo, which sorts last.
            assertEquals(List.of("m05", "m04", "m03", "m02", "m01", ""), titles(a));
            click(footer(a, 1));
            // Next on the last page leaves the range unchanged.
            assertEquals("31-36\n/36", info(a));
            click(footer(a, 0));
            assertEquals("1-30\n/36", info(a));

            // A second click on the pin unpins m10, so m35 leads again.
            click(pin(row(a, "m10")));
            menu(a, R.id.sort_by_title);
            assertEquals("m35", titles(a).get(0));
        }
    }

    /** Lets the clock move on, so that the times written next differ. */
    static void pause() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of letting two timestamps match.
            throw new AssertionError(e);
        }
    }

    @Test
    public void fourSortOrdersFromTheMenuAndTheFooter() {
        try (ActivityController<MainActivity> c = startOnList(() -> {
            int a1 = memo("a", "");
            pause();
            int b1 = memo("b", "");
            pause();
            memo("c", "");
            pause();
            MemoDB.getInstance().update(a1, "a", "changed");
            pause();
            MemoDB.getInstance().updateOpenedTime(b1);
        })) {
            MainActivity a = c.get();
            menu(a, R.id.sort_by_title);
            // Titles sort descending, and the untitled memo sorts last.
            assertEquals(List.of("c", "b", "a", ""), titles(a));
            menu(a, R.id.sort_by_created_time);
            assertEquals(List.of("c", "b", "a", ""), titles(a));
            menu(a, R.id.sort_by_updated_time);
            // a was updated last; b was only opened, so its update time is still its creation
            // time, older than c's.
            assertEquals(List.of("a", "c", "b", ""), titles(a));
            menu(a, R.id.sort_by_opened_time);
            // b was opened last.
            assertEquals("b", titles(a).get(0));

            // The footer's sort icon opens a menu with the same item ids as the options menu.
            click(footer(a, 3));
            pick(R.id.sort_by_updated_time);
            assertEquals(List.of("a", "c", "b", ""), titles(a));
            click(footer(a, 3));
            pick(R.id.sort_by_title);
            assertEquals(List.of("c", "b", "a", ""), titles(a));
        }
    }

    @Test
    public void rowCheckboxPinTapAndRowMenu() {
        // A one-element array lets the lambda hand the new memo id back to the test.
        int[] id = new int[1];
        try (ActivityController<MainActivity> c = startOnList(() -> id[0] = memo("first", "body one"))) {
            MainActivity a = c.get();
            click(checkbox(row(a, "first")));
            assertEquals(1, a.getMemoListActivity().getListView().getCheckedItems().size());
            click(pin(row(a, "first")));
            assertNotEquals(0, MemoDB.getInstance().selectData(id[0]).getPin_());

            click(row(a, "first").getChildAt(1));
            Dialog view = dialog();
            assertEquals("body one", ((TextView) view.findViewById(R.id.body)).getText().toString());
            // The checkbox starts checked (see viewModeDialog), so this click turns the dialog off
            // for later taps.
            click(view, R.id.show_this_dialog_when_tapping_memo);
            click(view, R.id.close);
            click(row(a, "first").getChildAt(1));
            // The second tap opened the memo in the editor without a new dialog, so dialog() still
            // returns the closed one.
            assertSame(view, dialog());
            assertEquals("first", a.getMemoTitle());
            menu(a, R.id.memo_list);

            rowMenu(a, "first", R.id.view_mode);
            // The row menu's view mode opens a fresh dialog even though tapping no longer does.
            assertNotSame(view, dialog());
            assertEquals("first", ((TextView) dialog().findViewById(R.id.title)).getText().toString());
            dialog().dismiss();

            rowMenu(a, "first", R.id.rename);
            type(dialog().findViewById(R.id.input_field), "renamed");
            click(dialog(), R.id.ok);
            assertEquals("renamed", MemoDB.getInstance().selectData(id[0]).getTitle_());
            assertNotNull(withText(rowsView(a), "renamed"));

            rowMenu(a, "renamed", R.id.copy);
            assertEquals("Copied", toast());
            // Copying adds a memo titled with " copy" appended.
            assertTrue(titles(a).contains("renamed copy"));

            rowMenu(a, "renamed", R.id.select_tag);
            assertNotNull(withText(dialog().getWindow().getDecorView(), "star"));
            click(dialog(), R.id.ok);

            rowMenu(a, "renamed", R.id.delete);
            answer(DialogInterface.BUTTON_POSITIVE);
            assertFalse(titles(a).contains("renamed"));
            // Deleting from the row menu moves the memo to the trash can, so the deleted count
            // becomes 1.
            assertEquals(1, MemoDB.getInstance().selectNumOfDeleted());
        }
    }

    @Test
    public void viewModeDialog() {
        try (ActivityController<MainActivity> c = startOnList(() -> memo("Links", "see https://example.com now"))) {
            MainActivity a = c.get();
            rowMenu(a, "Links", R.id.view_mode);
            Dialog view = dialog();
            TextView body = view.findViewById(R.id.body);
            // The body text is linkified, so the one address in it carries exactly one URLSpan.
            assertEquals(1, ((Spanned) body.getText()).getSpans(0, body.length(), URLSpan.class).length);
            CheckBox showOnTap = view.findViewById(R.id.show_this_dialog_when_tapping_memo);
            assertTrue(showOnTap.isChecked());
            click(view, R.id.share);
            Intent sent = shadowOf(a).getNextStartedActivity();
            // Sharing sends the title, a blank line and the body as one text extra.
            assertEquals("Links\n\nsee https://example.com now", sent.getStringExtra(Intent.EXTRA_TEXT));
            click(view, R.id.edit);
            assertFalse(view.isShowing());
            assertEquals("Links", a.getMemoTitle());
        }
    }

    @Test
    public void checkAllDeleteCheckedCopyChecked() {
        try (ActivityController<MainActivity> c = startOnList(() -> {
            memo("x", "");
            memo("y", "");
        })) {
            MainActivity a = c.get();
            menu(a, R.id.operate_checked_items);
            // With no row checked, the checked-items menu shows only this toast.
            assertEquals("No items checked", toast());
            menu(a, R.id.check_all);
            assertTrue(checkbox(row(a, "x")).isChecked());
            menu(a, R.id.uncheck_all);
            assertFalse(checkbox(row(a, "x")).isChecked());

            click(checkbox(row(a, "x")));
            menu(a, R.id.copy_checked_items);
            // The copy is awaited instead of asserted at once.
            waitFor(() -> titles(a).contains("x copy"));
            assertEquals("Copied", toast());

            menu(a, R.id.check_all);
            menu(a, R.id.delete_checked_items);
            answer(DialogInterface.BUTTON_POSITIVE);
            waitFor(() -> titles(a).isEmpty());
            // Check all covered x, y, "x copy" and the untitled memo, so 4 memos went to the trash
            // can.
            assertEquals(4, MemoDB.getInstance().selectNumOfDeleted());
            assertEquals("Deleted", toast());
        }
    }

    @Test
    public void longPressDeletesARow() {
        try (ActivityController<MainActivity> c = startOnList(() -> memo("hold me", ""))) {
            MainActivity a = c.get();
            View text = row(a, "hold me").getChildAt(1);
            long down = SystemClock.uptimeMillis();
            text.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
            // The main looper runs for a second between down and up so that the long-press timeout
            // passes and the touch counts as a long press, not a tap.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            text.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
            idle();
            // The long press did not open the memo; the title still reads "Memo list" while the
            // delete question is up.
            assertEquals("Memo list", a.getMemoTitle());
            // The negative answer keeps the row.
            answer(DialogInterface.BUTTON_NEGATIVE);
            assertTrue(titles(a).contains("hold me"));
            row(a, "hold me").getChildAt(1).performLongClick();
            idle();
            answer(DialogInterface.BUTTON_POSITIVE);
            assertFalse(titles(a).contains("hold me"));
            assertEquals("hold me", MemoDB.getInstance().selectDeleted(1, 0).get(0).getTitle_());
        }
    }

    static List<String> trashTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // The second TextView of a trash row holds the title on its first line.
            titles.add(find(list.getChildAt(i), TextView.class).get(1).getText().toString().split("\n")[0]);
        }
        return titles;
    }

    @Test
    public void trashCanRestoresAndDeletes() {
        List<Integer> ids = new ArrayList<>();
        try (ActivityController<MainActivity> c = startOnList(() -> {
            for (int i = 1; i <= 35; i++) {
                ids.add(memo(String.format("t%02d", i), ""));
            }
        })) {
            MainActivity a = c.get();
            click(footer(a, 2));
            // With nothing deleted yet, the trash icon shows a toast instead of opening the trash
            // can.
            assertEquals("The trash can is empty", toast());
            for (int id : ids) {
                MemoDB.getInstance().putInTrashCan(id);
            }
            click(footer(a, 2));
            // The footer click only records the intent, so the test builds TrashCanActivity from
            // that intent itself.
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals(TrashCanActivity.class.getName(), started.getComponent().getClassName());
            try (ActivityController<TrashCanActivity> t = Robolectric.buildActivity(TrashCanActivity.class, started).setup()) {
                TrashCanActivity trash = t.get();
                RecyclerView list = trash.findViewById(R.id.my_recycler_view);
                // The trash can first loads 30 rows; scrolling to the end loads the other 5,
                // giving 35.
                assertEquals(30, list.getAdapter().getItemCount());
                list.smoothScrollToPosition(29);
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                assertEquals(35, list.getAdapter().getItemCount());

                list.scrollToPosition(0);
                idle();
                String first = trashTitles(list).get(0);
                click(find(list.getChildAt(0), CheckBox.class).get(0));
                click(trash.findViewById(R.id.restore));
                answer(DialogInterface.BUTTON_POSITIVE);
                // Restoring the single checked row takes both the list and the database count from
                // 35 to 34.
                assertEquals(34, list.getAdapter().getItemCount());
                assertEquals(34, MemoDB.getInstance().selectNumOfDeleted());

                idle();
                String second = trashTitles(list).get(0);
                click(find(list.getChildAt(0), CheckBox.class).get(0));
                click(trash.findViewById(R.id.delete));
                answer(DialogInterface.BUTTON_POSITIVE);
                waitFor(() -> list.getAdapter().getItemCount() == 33);
                // Titles are "t" plus the 1-based creation order, for example "t07", which parses
                // to 7 and indexes ids[6]; deleting from the trash can removes that memo from the
                // database.
                assertNull(MemoDB.getInstance().selectData(ids.get(Integer.parseInt(second.substring(1)) - 1)));

                // A long press on restore restores every remaining row, taking the count from 33
                // to 0.
                trash.findViewById(R.id.restore).performLongClick();
                idle();
                answer(DialogInterface.BUTTON_POSITIVE);
                assertEquals(0, list.getAdapter().getItemCount());
                assertEquals(0, MemoDB.getInstance().selectNumOfDeleted());
                assertNotNull(MemoDB.getInstance().selectData(ids.get(Integer.parseInt(first.substring(1)) - 1)));

                MemoDB.getInstance().putInTrashCan(ids.get(0));
                MemoDB.getInstance().putInTrashCan(ids.get(1));
            }
            // Built without an intent, the trash can still lists the two memos just trashed.
            try (ActivityController<TrashCanActivity> t = Robolectric.buildActivity(TrashCanActivity.class).setup()) {
                TrashCanActivity trash = t.get();
                RecyclerView list = trash.findViewById(R.id.my_recycler_view);
                assertEquals(2, list.getAdapter().getItemCount());
                // A long press on delete removes every row for good.
                trash.findViewById(R.id.delete).performLongClick();
                idle();
                answer(DialogInterface.BUTTON_POSITIVE);
                waitFor(() -> list.getAdapter().getItemCount() == 0);
                assertNull(MemoDB.getInstance().selectData(ids.get(0)));
                assertEquals(0, MemoDB.getInstance().selectNumOfDeleted());
            }
        }
    }

    static void search(MainActivity a) {
        click(footer(a, 4));
    }

    static void pickDate(Dialog search, int button, int daysFromToday) {
        click(search, button);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // Counts days from the current date, so 0 is today and -1 is yesterday.
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DAY_OF_MONTH, daysFromToday);
        picker.updateDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH),
                day.get(java.util.Calendar.DAY_OF_MONTH));
        // Pressing OK applies the date to the search dialog's button.
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void searchDialog() {
        int[] ids = new int[3];
        try (ActivityController<MainActivity> c = startOnList(() -> {
            ids[0] = memo("apple pie", "sweet 50% sugar");
            ids[1] = memo("apple juice", "fresh and sweet");
            ids[2] = memo("banana", "sweet 50 percent");
            TagDatabase tags = TagDatabase.getInstance();
            tags.attach(2, MemoDB.getInstance().selectData(ids[0]));
            tags.attach(3, MemoDB.getInstance().selectData(ids[1]));
            tags.attach(2, MemoDB.getInstance().selectData(ids[2]));
            tags.attach(3, MemoDB.getInstance().selectData(ids[2]));
        })) {
            MainActivity a = c.get();
            menu(a, R.id.sort_by_title);
            search(a);
            Dialog s = dialog();
            type(s.findViewById(R.id.title), " apple ");
            type(s.findViewById(R.id.body), "sweet");
            click(s, R.id.ok);
            // Title and body conditions must both match: banana is sweet but lacks "apple", and
            // the spaces around " apple " still match both apple memos.
            assertEquals(List.of("apple pie", "apple juice"), titles(a));
            search(a);
            type(dialog().findViewById(R.id.body), "50%");
            click(dialog(), R.id.ok);
            assertEquals(List.of("apple pie"), titles(a));

            click(row(a, "apple pie").getChildAt(1));
            click(dialog(), R.id.edit);
            EditText title = a.getTitleView();
            BackgroundColorSpan[] marks = title.getText().getSpans(0, title.length(), BackgroundColorSpan.class);
            assertEquals(1, marks.length);
            // One highlight covers the matched title word, "apple", which spans characters 0 to 5.
            assertEquals(5, title.getText().getSpanEnd(marks[0]));
            menu(a, R.id.memo_list);

            search(a);
            click(dialog(), R.id.clear);
            // The title field had kept its earlier text until clear emptied it.
            assertEquals("", ((TextView) dialog().findViewById(R.id.title)).getText().toString());
            click(dialog(), R.id.ok);
            assertEquals(4, titles(a).size());

            search(a);
            s = dialog();
            click(s, R.id.time_type_created_time);
            pickDate(s, R.id.select_period_from, 0);
            click(s, R.id.ok);
            // All 4 memos were created today, so a created-time period starting today keeps them
            // all.
            assertEquals(4, titles(a).size());
            search(a);
            s = dialog();
            pickDate(s, R.id.select_period_to, -1);
            assertTrue(((TextView) s.findViewById(R.id.select_period_to)).getText().toString().startsWith("To "));
            click(s, R.id.ok);
            // A period ending yesterday excludes every memo.
            assertEquals(0, titles(a).size());
            search(a);
            click(dialog(), R.id.clear);
            click(dialog(), R.id.ok);

            search(a);
            s = dialog();
            click(s, R.id.select_tag);
            Dialog selector = dialog();
            View tree = selector.getWindow().getDecorView();
            expand(tree, "star");
            click(withText(tree, "1"));
            click(withText(tree, "2"));
            click(selector, R.id.ok);
            // The chosen tags are listed as parent/child paths, one per line, each with a leading
            // space.
            assertEquals(" star/1\n star/2", ((TextView) s.findViewById(R.id.tags_saucer)).getText().toString());
            click(s, R.id.ok);
            // With the default combination, a memo needs both tags, and only banana has both
            // attached.
            assertEquals(List.of("banana"), titles(a));
            search(a);
            click(dialog(), R.id.or);
            click(dialog(), R.id.ok);
            // or keeps a memo that has either tag.
            assertEquals(List.of("banana", "apple pie", "apple juice"), titles(a));
            search(a);
            click(dialog(), R.id.difference);
            click(dialog(), R.id.ok);
            // difference leaves only apple pie.
            assertEquals(List.of("apple pie"), titles(a));
            row(a, "apple pie").getChildAt(1).performLongClick();
            idle();
            answer(DialogInterface.BUTTON_POSITIVE);
            assertTrue(titles(a).isEmpty());
            // With no rows, the info text takes the form "0 \n/ 0" instead of a range.
            assertEquals("0 \n/ 0", info(a));
        }
    }

    @Test
    public void manualShowsTheBackupFolder() {
        try (ActivityController<MainActivity> c = startOnList(() -> { })) {
            MainActivity a = c.get();
            menu(a, R.id.manual);
            android.app.AlertDialog manual = (android.app.AlertDialog) dialog();
            TextView message = manual.findViewById(android.R.id.message);
            // The manual's message ends with the backup folder path that Backup reports for this
            // activity.
            assertTrue(message.getText().toString().endsWith(
                    com.valvirel.watasiha.normalmemo.Database.Backup.getInstance().getDir(a)));
            answer(DialogInterface.BUTTON_POSITIVE);
            assertFalse(manual.isShowing());
        }
    }
}
