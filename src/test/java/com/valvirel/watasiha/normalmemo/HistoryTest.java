/*
 * Robolectric tests that drive MainActivity through the shared UserActions helpers to check memo
 * commits and the history dialog. commit and history open their dialogs from toolbar icons 4 and
 * 5. ids reads the entry id from the first line of each shown row, and row uses that id to find
 * the row's view, so a test can reach any entry by id. The tests check when a commit is refused,
 * loading and branching from the history list and tree, and editing or deleting comments on every
 * entry except root 0.
 */
package com.valvirel.watasiha.normalmemo;

import static com.valvirel.watasiha.normalmemo.EditorTest.icon;
import static com.valvirel.watasiha.normalmemo.UserActions.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.normalmemo.Database.CurrentMemoIdDB;
import com.valvirel.watasiha.normalmemo.Database.MemoHistoryDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Commits, the history dialog and its entries. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * The click opens the comment dialog, so dialog() must be read after it and before OK; typing
     * into the field before OK gives the entry its comment.
     */
    static void commit(MainActivity a, String comment) {
        click(icon(a, 4));
        type(dialog().findViewById(R.id.input_field), comment);
        click(dialog(), R.id.ok);
    }

    /** Entry 1 holds body "v1" with comment "first", entry 2 (the head) "v2" with "second". */
    static void commitTwice(MainActivity a) {
        // The body changes before each commit because a commit with nothing changed since the last
        // one is refused (see commitRefusesWhenNothingChanged), which would leave fewer than two
        // entries.
        type(a.getBodyView(), "v1");
        commit(a, "first");
        type(a.getBodyView(), "v2");
        commit(a, "second");
    }

    static Dialog history(MainActivity a) {
        click(icon(a, 5));
        return dialog();
    }

    static RecyclerView items(Dialog history) {
        return history.findViewById(R.id.items);
    }

    /** The first line (the entry id) of each row shown. */
    static List<String> ids(Dialog history) {
        List<String> ids = new ArrayList<>();
        RecyclerView items = items(history);
        // Only rows currently laid out as children are read, so the list holds the shown order
        // (newest first in the time view), not every stored entry.
        for (int i = 0; i < items.getChildCount(); i++) {
            ids.add(((TextView) items.getChildAt(i).findViewById(R.id.tv)).getText().toString().split("\n")[0]);
        }
        return ids;
    }

    static View row(Dialog history, String id) {
        // If the id is not shown, indexOf gives -1 and getChildAt returns null, so a caller's
        // findViewById fails at once.
        return items(history).getChildAt(ids(history).indexOf(id));
    }

    @Test
    public void commitRefusesWhenNothingChanged() {
        try (ActivityController<MainActivity> c = start()) {
            MainActivity a = c.get();
            type(a.getBodyView(), "v1");
            commit(a, "first");
            assertEquals("Committed", toast());
            // With nothing typed since the commit, the commit icon shows only a toast and opens no
            // comment dialog.
            click(icon(a, 4));
            assertEquals("Nothing changed since the last commit", toast());
            type(a.getBodyView(), "v2");
            commit(a, "second");
            // The head is 2 after two accepted commits, so the refused attempt used up no entry
            // id.
            assertEquals(2, MemoHistoryDB.getInstance().selectHeadId(CurrentMemoIdDB.getInstance().getId()));
        }
    }

    @Test
    public void historyListTreeLoadAndBranch() {
        try (ActivityController<MainActivity> c = start()) {
            MainActivity a = c.get();
            commitTwice(a);

            type(a.getBodyView(), "unsaved");
            Dialog h = history(a);
            assertEquals("History (time order)", ((TextView) h.findViewById(R.id.title)).getText().toString());
            // Root entry 0 is listed beside the two commits even though only two commits were
            // made.
            assertEquals(List.of("2", "1", "0"), ids(h));
            click(row(h, "1").findViewById(R.id.tv));
            // The body still holds unsaved text, so loading asks first; the negative answer loads
            // v1 without committing it, since the next commit below becomes id 3.
            answer(DialogInterface.BUTTON_NEGATIVE);
            assertEquals("v1", a.getMemoBody());
            assertEquals("History loaded", toast());

            type(a.getBodyView(), "v1 changed");
            h = history(a);
            click(row(h, "2").findViewById(R.id.tv));
            // The positive answer first commits the unsaved "v1 changed" under the comment typed
            // next, and then loads entry 2.
            answer(DialogInterface.BUTTON_POSITIVE);
            type(dialog().findViewById(R.id.input_field), "third");
            click(dialog(), R.id.ok);
            assertEquals("Committed and loaded", toast());
            assertEquals("v2", a.getMemoBody());

            h = history(a);
            // The third commit was made on top of entry 1, so entry 1 now has children 2 and 3;
            // the tree shows the path from the head (2) back to the root.
            click(h, R.id.tree);
            assertEquals("History (tree)", ((TextView) h.findViewById(R.id.title)).getText().toString());
            assertEquals(View.VISIBLE, h.findViewById(R.id.time_series).getVisibility());
            assertEquals(List.of("2", "1", "0"), ids(h));
            View branch = row(h, "1").findViewById(R.id.branch);
            assertEquals(View.VISIBLE, branch.getVisibility());
            // Only an entry with more than one child shows the branch button; entry 2 is a leaf.
            assertEquals(View.GONE, row(h, "2").findViewById(R.id.branch).getVisibility());
            click(branch);
            ListView children = find(dialog().getWindow().getDecorView(), ListView.class).get(0);
            assertEquals(2, children.getCount());
            // Position 1 selects the second child, so the shown path switches from 2,1,0 to 3,1,0.
            children.performItemClick(null, 1, 1);
            idle();
            assertEquals(List.of("3", "1", "0"), ids(h));
            click(row(h, "3").findViewById(R.id.tv));
            // No unsaved text remains, so tapping entry 3 loads it directly without asking.
            assertEquals("v1 changed", a.getMemoBody());
        }
    }

    @Test
    public void editCommentAndDeleteEntryButNotTheRoot() {
        try (ActivityController<MainActivity> c = start()) {
            MainActivity a = c.get();
            commitTwice(a);

            Dialog h = history(a);
            // Root entry 0 offers neither edit nor delete.
            assertEquals(View.GONE, row(h, "0").findViewById(R.id.edit).getVisibility());
            assertEquals(View.GONE, row(h, "0").findViewById(R.id.delete).getVisibility());
            click(row(h, "1").findViewById(R.id.edit));
            assertEquals("first", ((TextView) dialog().findViewById(R.id.input_field)).getText().toString());
            type(dialog().findViewById(R.id.input_field), "renamed");
            click(dialog(), R.id.ok);
            assertEquals("Comment updated", toast());
            h = history(a);
            // The comment is the last line of the row text, after the id line, so a rename shows
            // as the new ending.
            assertTrue(((TextView) row(h, "1").findViewById(R.id.tv)).getText().toString().endsWith("\nrenamed"));

            click(row(h, "2").findViewById(R.id.delete));
            answer(DialogInterface.BUTTON_POSITIVE);
            assertEquals("deleted 2", toast());
            h = history(a);
            assertEquals(List.of("1", "0"), ids(h));
        }
    }
}
