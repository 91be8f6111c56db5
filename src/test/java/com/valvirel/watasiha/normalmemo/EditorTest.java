/*
 * Checks the first start and the memo editor of MainActivity: saving and the character counter,
 * new memos, undo and redo across a resume, clipboard actions, moving the cursor, plain and regex
 * find and replace, sharing, deleting to the trash, and updating a missing row. The helpers find
 * views by position: icon reads the icon row as the second child of the memos layout, and bar
 * takes the last child of the root as the find and replace bar, so changes to those layouts break
 * these lookups. current reads the id that the app keeps as the current memo.
 */
package com.valvirel.watasiha.normalmemo;

import static com.valvirel.watasiha.normalmemo.UserActions.*;
import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valvirel.watasiha.normalmemo.Database.Backup;
import com.valvirel.watasiha.normalmemo.Database.CurrentMemoIdDB;
import com.valvirel.watasiha.normalmemo.Database.MemoDB;
import com.valvirel.watasiha.normalmemo.List.MemoData;
import com.valvirel.watasiha.normalmemo.Export.AbstractExport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

/** The start and the memo editor. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    @Test
    public void firstStartShowsTheEditorAndMakesTheFolders() {
        try (ActivityController<MainActivity> c = start()) {
            MainActivity a = c.get();
            assertNotNull(a.findViewById(R.id.title));
            LinearLayout memos = a.findViewById(R.id.memos);
            // At least seven icons, and the body field is the first EditText inside the memos
            // layout.
            assertTrue(find(memos, ImageView.class).size() >= 7);
            assertSame(a.getBodyView(), find(memos, android.widget.EditText.class).get(0));
            // The first start creates the database file and both the backup folder and the export
            // folder.
            assertTrue(new File(a.getFilesDir(), "tasks.db").exists());
            assertTrue(new File(Backup.getInstance().getDir(a)).isDirectory());
            assertTrue(new File(AbstractExport.getDir()).isDirectory());
        }
    }

    /** The editor's icon row: tag, copy, undo, redo, commit, history, search. */
    static View icon(MainActivity a, int index) {
        LinearLayout memos = a.findViewById(R.id.memos);
        // The row is the second child of the memos layout, and the index counts from 0, so 6 is
        // search.
        return ((LinearLayout) memos.getChildAt(1)).getChildAt(index);
    }

    static void write(MainActivity a, String title, String body) {
        type(a.getTitleView(), title);
        type(a.getBodyView(), body);
    }

    static int current() {
        return CurrentMemoIdDB.getInstance().getId();
    }

    @Test
    public void writeSaveCountAndGoBackToTheList() {
        try (ActivityController<MainActivity> c = start()) {
            MainActivity a = c.get();
            // Turns on the character counter from the settings dialog before any typing.
            menu(a, R.id.settings);
            click(dialog(), R.id.enable_character_counter);
            dialog().dismiss();
            write(a, "Shop", "milk\neggs");
            menu(a, R.id.save);
            assertEquals("Saved\nShop", toast());
            assertEquals("milk\neggs", MemoDB.getInstance().selectData(current()).getBody_());

            LinearLayout root = a.findViewById(R.id.root);
            TextView counter = (TextView) root.getChildAt(0);
            // "Shop" has 4 characters and "milk\neggs" has 9 with its newline, 13 in all, and
            // "(cnl)" shows that newlines count; clicking the counter turns that off, giving body
            // 8 and total 12.
            assertEquals("13 Title:4 Body:9 (cnl)", counter.getText().toString());
            click(counter);
            assertEquals("Count newlines = false", toast());
            assertEquals("12 Title:4 Body:8", counter.getText().toString());

            // Going back from the editor saves the current text, here "milk", and shows the memo
            // list, whose title reads "Memo list".
            type(a.getBodyView(), "milk");
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            idle();
            assertEquals("Memo list", a.getTitleView().getText().toString());
            assertEquals("milk", MemoDB.getInstance().selectData(current()).getBody_());
            assertNotNull(withText(a.findViewById(R.id.memos), "Shop"));
        }
    }

    @Test
    public void newMemoFromTheEditorTheListAndTheFooter() {
        try (ActivityController<MainActivity> c = start()) {
            MainActivity a = c.get();
            write(a, "first", "one");
            int first = current();
            // Creating a memo from the editor keeps the old one under its id and switches to a
            // new, empty memo.
            menu(a, R.id.create_a_memo);
            int second = current();
            assertNotEquals(first, second);
            assertEquals("", a.getMemoTitle());
            assertEquals("first", MemoDB.getInstance().selectData(first).getTitle_());

            menu(a, R.id.memo_list);
            // Creating from the list also moves to a higher id and opens the editor, whose icon
            // row then has the search icon at 6.
            menu(a, R.id.create_a_memo);
            assertTrue(current() > second);
            assertNotNull(icon(a, 6));

            menu(a, R.id.memo_list);
            // On the list screen the same child index holds the footer; its sixth ImageView
            // creates a memo with an empty body.
            LinearLayout footer = (LinearLayout) ((LinearLayout) a.findViewById(R.id.memos)).getChildAt(1);
            int before = current();
            click(find(footer, ImageView.class).get(5));
            assertTrue(current() > before);
            assertEquals("", a.getBodyView().getText().toString());
        }
    }

    @Test
    public void undoRedoSurviveAReloadAndKeepEmoji() {
        try (ActivityController<MainActivity> c = start()) {
            MainActivity a = c.get();
            EditText body = a.getBodyView();
            body.append("abc");
            // One undo removes the whole second append, the two-char surrogate pair of the emoji
            // and the "!", and returns to "abc".
            body.append("\uD83D\uDE00!");
            click(icon(a, 2));
            assertEquals("abc", body.getText().toString());
            click(icon(a, 3));
            assertEquals("abc\uD83D\uDE00!", body.getText().toString());
            // Saving keeps the history, so undo still returns to "abc".
            menu(a, R.id.save);
            click(icon(a, 2));
            assertEquals("abc", body.getText().toString());
            click(icon(a, 3));

            // After a pause and resume, the history still reaches across the emoji in both
            // directions.
            c.pause().resume();
            idle();
            click(icon(a, 2));
            assertEquals("abc", body.getText().toString());
            click(icon(a, 3));
            assertEquals("abc\uD83D\uDE00!", body.getText().toString());
        }
    }

    @Test
    public void copyAndPaste() {
        try (ActivityController<MainActivity> c = start()) {
            MainActivity a = c.get();
            ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
            write(a, "T", "abcd");
            menu(a, R.id.copy_title_to_clipboard);
            assertEquals("T", cm.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals("Copied to clipboard", toast());
            menu(a, R.id.copy_body_to_clipboard);
            assertEquals("abcd", cm.getPrimaryClip().getItemAt(0).getText().toString());
            menu(a, R.id.copy_both_to_clipboard);
            // Copying both joins the title and the body with a blank line between them.
            assertEquals("T\n\nabcd", cm.getPrimaryClip().getItemAt(0).getText().toString());
            cm.setPrimaryClip(ClipData.newPlainText("x", "other"));
            // The copy icon in the row copies the body only, replacing the clip set just before.
            click(icon(a, 1));
            assertEquals("abcd", cm.getPrimaryClip().getItemAt(0).getText().toString());

            cm.setPrimaryClip(ClipData.newPlainText("x", "X"));
            // The selection 1 to 3 covers "bc", which the paste replaces; the cursor then sits at
            // 1, where the pasted text starts.
            a.getBodyView().setSelection(1, 3);
            menu(a, R.id.paste);
            assertEquals("aXd", a.getBodyView().getText().toString());
            assertEquals(1, a.getBodyView().getSelectionStart());
            assertEquals("Pasted", toast());
        }
    }

    @Test
    public void changeCursorPosition() {
        try (ActivityController<MainActivity> c = start()) {
            MainActivity a = c.get();
            write(a, "", "0123456789");
            menu(a, R.id.change_cursor_position);
            ListView list = find(dialog().getWindow().getDecorView(), ListView.class).get(0);
            // Eleven rows for a ten-character body, one for each cursor position from 0 to 10;
            // picking row 3 puts the cursor before '3' and closes the dialog.
            assertEquals(11, list.getCount());
            list.performItemClick(null, 3, 3);
            idle();
            assertEquals(3, a.getBodyView().getSelectionStart());
            assertFalse(dialog().isShowing());
        }
    }

    /** The find / replace bar appended to the root, its fields and its buttons by label. */
    static View bar(MainActivity a) {
        LinearLayout root = a.findViewById(R.id.root);
        return root.getChildAt(root.getChildCount() - 1);
    }

    static void tap(MainActivity a, String label) {
        click(withText(bar(a), label));
    }

    static String position(MainActivity a) {
        List<TextView> texts = find(bar(a), TextView.class);
        // The third and fourth TextViews of the bar hold the match number and the total; joined,
        // they read like "1/3".
        return texts.get(2).getText().toString() + texts.get(3).getText().toString();
    }

    @Test
    public void findAndReplaceBar() {
        try (ActivityController<MainActivity> c = start()) {
            MainActivity a = c.get();
            EditText body = a.getBodyView();
            write(a, "", "cat dog cat bird cat");
            click(icon(a, 6));
            // Opening the bar hides the whole icon row.
            assertEquals(View.GONE, ((View) icon(a, 6).getParent()).getVisibility());
            List<EditText> fields = find(bar(a), EditText.class);
            type(fields.get(0), "cat");
            type(fields.get(1), "cow");
            // The cursor is put at 0 so that Next finds the first "cat", at 0 to 3.
            body.setSelection(0);
            tap(a, "Next");
            assertEquals(0, body.getSelectionStart());
            assertEquals(3, body.getSelectionEnd());
            assertEquals("1/3", position(a));
            tap(a, "Next");
            assertEquals("2/3", position(a));
            tap(a, "Previous");
            assertEquals("1/3", position(a));
            // Replace swaps the selected match. After the first press of Replace & find next the
            // cursor is at 8, the second "cat"; the second press replaces that one and moves to
            // 17, the last one.
            tap(a, "Replace");
            assertEquals("cow dog cat bird cat", body.getText().toString());
            tap(a, "Replace & find next");
            assertEquals(8, body.getSelectionStart());
            tap(a, "Replace & find next");
            assertEquals("cow dog cow bird cat", body.getText().toString());
            assertEquals(17, body.getSelectionStart());
            // Two more presses of Next must end in a "Not found" toast.
            tap(a, "Next");
            tap(a, "Next");
            assertEquals("Not found", toast());
            tap(a, "Replace all");
            assertEquals("cow dog cow bird cow", body.getText().toString());
            // An empty search leaves the text unchanged when Replace all is pressed.
            type(fields.get(0), "");
            tap(a, "Replace all");
            assertEquals("cow dog cow bird cow", body.getText().toString());

            type(fields.get(0), "cow");
            tap(a, "Next");
            // Found matches are highlighted with background spans, and Clear highlight removes
            // every one of them.
            assertTrue(body.getText().getSpans(0, body.length(), BackgroundColorSpan.class).length > 0);
            tap(a, "Clear highlight");
            assertEquals(0, body.getText().getSpans(0, body.length(), BackgroundColorSpan.class).length);
            tap(a, "Close");
            assertEquals(View.VISIBLE, ((View) icon(a, 6).getParent()).getVisibility());
            // Close shows the icon row again and removes the bar from the root.
            assertEquals(-1, ((LinearLayout) a.findViewById(R.id.root)).indexOfChild(fields.get(0)));

            // The replace menu item opens the same bar.
            menu(a, R.id.replace);
            assertNotNull(withText(bar(a), "Replace all"));
        }
    }

    @Test
    public void regexFindAndReplaceBar() {
        try (ActivityController<MainActivity> c = start()) {
            MainActivity a = c.get();
            EditText body = a.getBodyView();
            write(a, "", "cat cot cut\ncan");
            // A long press on search opens the bar in regex mode, which shows in the hint text.
            icon(a, 6).performLongClick();
            idle();
            List<EditText> fields = find(bar(a), EditText.class);
            assertEquals("Search regex", fields.get(0).getHint().toString());
            // Either branch can match: "^c(.)n" matches "can" after the newline, with $1 = "a",
            // and "c([ao])t" matches "cat" or "cot", with $2. Replace inserts "[$1$2]" as plain
            // text, while Replace all fills in the groups, leaving an unmatched group empty: "cot"
            // becomes "[o]", "can" becomes "[a]", and "cut" does not match.
            type(fields.get(0), "^c(.)n|c([ao])t");
            type(fields.get(1), "[$1$2]");
            body.setSelection(0);
            tap(a, "Next");
            assertEquals("cat", body.getText().toString().substring(body.getSelectionStart(), body.getSelectionEnd()));
            assertEquals("1/3", position(a));
            tap(a, "Replace");
            assertEquals("[$1$2] cot cut\ncan", body.getText().toString());
            tap(a, "Replace all");
            assertEquals("[$1$2] [o] cut\n[a]", body.getText().toString());

            menu(a, R.id.replace_regex);
            assertEquals("Search regex", find(bar(a), EditText.class).get(0).getHint().toString());
            // The field list found earlier is used again, so the same bar and the same fields are
            // still in place.
            type(body, "pin pan pun");
            type(fields.get(0), "p[ai]n");
            type(fields.get(1), "pot");
            tap(a, "Replace all");
            assertEquals("pot pot pun", body.getText().toString());

            type(fields.get(0), "p(");
            tap(a, "Close");
            icon(a, 6).performLongClick();
            idle();
            assertNotNull(withText(bar(a), "Replace all"));
            tap(a, "Replace all");
            // An invalid pattern must give a toast and leave the text unchanged.
            assertEquals("Not a valid regex", toast());
            body.getText().append(" pin");
            tap(a, "Replace all");
            assertEquals("pot pot pun pot", body.getText().toString());

            type(body, "pin pan pun pen");
            tap(a, "Close");
            // In a new memo the regex bar is opened again; Next finds nothing in "pit", and an
            // empty search leaves it as it is.
            menu(a, R.id.create_a_memo);
            type(body, "pit");
            icon(a, 6).performLongClick();
            idle();
            tap(a, "Next");
            assertEquals("Not found", toast());

            type(fields.get(0), "");
            tap(a, "Replace all");
            assertEquals("pit", body.getText().toString());
        }
    }

    @Test
    public void shareOutAndReceiveSharedText() {
        try (ActivityController<MainActivity> c = start()) {
            MainActivity a = c.get();
            write(a, "Title", "Body");
            menu(a, R.id.share);
            Intent sent = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals("text/plain", sent.getType());
            assertEquals("Title\n\nBody", sent.getStringExtra(Intent.EXTRA_TEXT));
        }
        // Incoming ACTION_SEND text becomes the body of a memo; pausing saves it, and resuming
        // must not make another memo from the same intent.
        Intent in = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared words")
                .putExtra(Intent.EXTRA_SUBJECT, "a subject");
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, in).setup()) {
            MainActivity a = c.get();
            assertEquals("shared words", a.getMemoBody());
            int memos = MemoDB.getInstance().getCount();
            c.pause();
            assertEquals("shared words", MemoDB.getInstance().selectData(current()).getBody_());
            c.resume();
            idle();
            assertEquals(memos, MemoDB.getInstance().getCount());
            assertEquals("shared words", a.getMemoBody());
        }
    }

    @Test
    public void deleteFromTheEditorPutsTheMemoInTheTrash() {
        try (ActivityController<MainActivity> c = start()) {
            MainActivity a = c.get();
            write(a, "gone", "soon");
            menu(a, R.id.delete);
            answer(DialogInterface.BUTTON_POSITIVE);
            assertEquals("Deleted", toast());
            // Deleting moves the memo to the trash, where it is the only one, returns to the list
            // and leaves it off the list.
            assertEquals(1, MemoDB.getInstance().selectNumOfDeleted());
            assertEquals("gone", MemoDB.getInstance().selectDeleted(10, 0).get(0).getTitle_());
            assertEquals("Memo list", a.getMemoTitle());
            assertNull(withText(a.findViewById(R.id.memos), "gone"));
        }
    }

    @Test
    public void savingAMemoWhoseRowIsGoneKeepsTheText() {
        try (ActivityController<MainActivity> c = start()) {
            // Updating id 42 still stores both texts, and afterwards they are read back from memo
            // 1.
            MemoDB.getInstance().update(42, "kept title", "kept body");
            MemoData saved = MemoDB.getInstance().selectData(1);
            assertEquals("kept title", saved.getTitle_());
            assertEquals("kept body", saved.getBody_());
        }
    }
}
