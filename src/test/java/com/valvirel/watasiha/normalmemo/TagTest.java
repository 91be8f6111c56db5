/*
 * Drives the tag dialogs from the memo editor and the memo list, then checks the results in
 * TagCache, TagDatabase and MemoDB. The assertions rely on starting tags: star with id 1, and its
 * children 1 and 2 with ids 2 and 3, shown as star/1 and star/2. The helpers find tree rows by
 * their visible text and tap controls by child index in a header row: 0 for the check box, 1 for
 * the name, 2 to expand and 3 to add a child. Work done off the main thread is waited for with
 * waitFor, and the other steps are settled with idle.
 */
package com.valvirel.watasiha.normalmemo;

import static com.valvirel.watasiha.normalmemo.EditorTest.icon;
import static com.valvirel.watasiha.normalmemo.ListTest.checkbox;
import static com.valvirel.watasiha.normalmemo.ListTest.row;
import static com.valvirel.watasiha.normalmemo.ListTest.rowMenu;
import static com.valvirel.watasiha.normalmemo.ListTest.startOnList;
import static com.valvirel.watasiha.normalmemo.UserActions.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirel.watasiha.normalmemo.Database.CurrentMemoIdDB;
import com.valvirel.watasiha.normalmemo.Database.MemoDB;
import com.valvirel.watasiha.normalmemo.tag.TagCache;
import com.valvirel.watasiha.normalmemo.tag.TagDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The tag editor, tag selection, tag buttons, tags on checked memos and on rows. */
@RunWith(RobolectricTestRunner.class)
public class TagTest {

    /** A tag node's header row: check box, name field, expand toggle, add-child button. */
    static ViewGroup header(Dialog editor, String name) {
        // withText returns the first match in tree order, so with duplicate names this picks the
        // first. If no row shows the name, getParent is called on null and throws.
        return (ViewGroup) withText(editor.getWindow().getDecorView(), name).getParent();
    }

    /** Adds a child under the named tag (or at the root with null) and names it. */
    static void add(Dialog editor, String parent, String name) {
        if (parent == null) {
            click(editor, R.id.add_to_root);
        } else {
            // Child 3 of the parent's header is its add-child button.
            click(header(editor, parent).getChildAt(3));
        }
        // The new node is taken to be the first empty field whose hint is Name.
        for (EditText field : find(editor.getWindow().getDecorView(), EditText.class)) {
            if (field.getText().length() == 0 && "Name".contentEquals(field.getHint())) {
                type(field, name);
                return;
            }
        }
        fail("no new tag field");
    }

    static int tagId(String name) {
        // Linear search by exact name that returns the first match, or -1 when no tag has that
        // name; the tests use -1 to check a deletion.
        for (TagCache t : TagCache.list) {
            if (t.getName().equals(name)) {
                return t.getId();
            }
        }
        return -1;
    }


    @Test
    public void tagEditor() {
        try (ActivityController<MainActivity> c = start()) {
            MainActivity a = c.get();
            click(icon(a, 0));
            Dialog selector = dialog();
            click(selector, R.id.edit_tag);
            Dialog editor = dialog();
            add(editor, null, "work");
            // Builds work/l2/l3/l4/l5/l6: work is level 1 at the root, and each name goes under
            // the one before it, so l6 is level 6.
            String[] chain = {"work", "l2", "l3", "l4", "l5", "l6"};
            for (int i = 1; i < chain.length; i++) {
                add(editor, chain[i - 1], chain[i]);
            }
            // A child of l6 would be level 7, so the editor refuses it with a toast.
            click(header(editor, "l6").getChildAt(3));
            assertEquals("Nesting limit (6 levels) reached", toast());
            // Renames star through its name field; getName(1) then confirms the rename kept id 1.
            type((TextView) header(editor, "star").getChildAt(1), "favorite");

            click(editor, R.id.delete);
            assertEquals("Select tags first", toast());
            // Deleting the ticked l4 after confirming also removes its child l5.
            click(header(editor, "l4").getChildAt(0));
            click(editor, R.id.delete);
            answer(DialogInterface.BUTTON_POSITIVE);
            assertEquals(-1, tagId("l5"));
            assertEquals(-1, tagId("l4"));
            assertEquals("favorite", TagCache.getName(1));

            click(header(editor, "l3").getChildAt(0));
            click(editor, R.id.cut);
            assertEquals("Tap the tag to move them under", toast());
            // With l3 cut, tapping favorite's name field moves l3 under it, so its full name
            // becomes favorite/l3.
            click(header(editor, "favorite").getChildAt(1));
            assertEquals("favorite/l3", TagCache.get(tagId("l3")).getFullName());

            click(header(editor, "l3").getChildAt(0));
            click(editor, R.id.move_to_root);
            assertEquals(TagDatabase.ROOT_ID, TagCache.get(tagId("l3")).getParentId());

            click(header(editor, "work").getChildAt(0));
            click(editor, R.id.cut);
            // l2 is a child of work, so moving work under it is refused and work stays at the
            // root.
            click(header(editor, "l2").getChildAt(1));
            assertEquals("Cannot move a tag under itself or its descendant", toast());
            assertEquals(TagDatabase.ROOT_ID, TagCache.get(tagId("work")).getParentId());

            click(editor, R.id.ok);
            // OK closes the editor and refreshes the selector, which now lists l3.
            assertFalse(editor.isShowing());
            assertNotNull(withText(selector.getWindow().getDecorView(), "l3"));
        }
    }

    @Test
    public void deletingATickedTagInTheEditorLeavesTheSelectorsTarget() {
        try (ActivityController<MainActivity> c = start()) {
            MainActivity a = c.get();
            int id = CurrentMemoIdDB.getInstance().getId();
            click(icon(a, 0));
            Dialog selector = dialog();
            expand(selector.getWindow().getDecorView(), "star");
            // Both children of star are ticked in the selector. Deleting 1 in the editor and then
            // cancelling the selector must leave the memo with no tags.
            click(withText(selector.getWindow().getDecorView(), "1"));
            click(withText(selector.getWindow().getDecorView(), "2"));
            click(selector, R.id.edit_tag);
            Dialog editor = dialog();
            expand(editor.getWindow().getDecorView(), "star");
            click(header(editor, "1").getChildAt(0));
            click(editor, R.id.delete);
            answer(DialogInterface.BUTTON_POSITIVE);
            click(editor, R.id.ok);
            click(selector, R.id.cancel);
            assertTrue(TagDatabase.getInstance().getIdList(MemoDB.getInstance().selectData(id)).isEmpty());

            click(icon(a, 0));
            selector = dialog();
            // This time star itself is ticked and then deleted in the editor. OK on the selector
            // must attach nothing, so no tag button shows.
            click(withText(selector.getWindow().getDecorView(), "star"));
            click(selector, R.id.edit_tag);
            editor = dialog();
            click(header(editor, "star").getChildAt(0));
            click(editor, R.id.delete);
            answer(DialogInterface.BUTTON_POSITIVE);
            click(editor, R.id.ok);
            click(selector, R.id.ok);
            assertTrue(tagButtons(a).isEmpty());
        }
    }

    static List<Button> tagButtons(MainActivity a) {
        // The tag buttons are every Button inside the first child of the memos layout.
        LinearLayout memos = a.findViewById(R.id.memos);
        return find(memos.getChildAt(0), Button.class);
    }

    @Test
    public void attachAndDetachTags() {
        try (ActivityController<MainActivity> c = start()) {
            MainActivity a = c.get();
            int id = CurrentMemoIdDB.getInstance().getId();
            click(icon(a, 0));
            click(withText(dialog().getWindow().getDecorView(), "star"));
            click(dialog(), R.id.ok);
            assertEquals("star", tagButtons(a).get(0).getText().toString());
            // OK on the selector attaches star (id 1) and shows a button named after it.
            assertEquals(List.of(1), TagDatabase.getInstance().getIdList(MemoDB.getInstance().selectData(id)));

            click(icon(a, 0));
            click(withText(dialog().getWindow().getDecorView(), "star"));
            // Unticking and then cancelling keeps id 1 attached.
            click(dialog(), R.id.cancel);
            assertEquals(List.of(1), TagDatabase.getInstance().getIdList(MemoDB.getInstance().selectData(id)));
            click(icon(a, 0));
            click(withText(dialog().getWindow().getDecorView(), "star"));
            click(dialog(), R.id.ok);
            assertTrue(tagButtons(a).isEmpty());
            assertTrue(TagDatabase.getInstance().getIdList(MemoDB.getInstance().selectData(id)).isEmpty());

            menu(a, R.id.memo_list);
            // The current memo has no title, so its list row is the one titled "". Ticking star/2
            // attaches id 3, and the row shows " star/2" with a leading space.
            rowMenu(a, "", R.id.select_tag);
            View tree = dialog().getWindow().getDecorView();
            expand(tree, "star");
            click(withText(tree, "2"));
            click(dialog(), R.id.ok);
            assertEquals(List.of(3), TagDatabase.getInstance().getIdList(MemoDB.getInstance().selectData(id)));
            assertNotNull(withText(row(a, ""), " star/2"));
        }
    }

    @Test
    public void tagButtonListsTheMemosOfTheTagAndItsSubTags() {
        int[] ids = new int[3];
        try (ActivityController<MainActivity> c = start()) {
            MainActivity a = c.get();
            // The memos are written directly to the database: star on the first, star/1 on the
            // second, and no tag on the third.
            ids[0] = memo("under star", "");
            ids[1] = memo("under star/1", "");
            ids[2] = memo("untagged", "");
            TagDatabase.getInstance().attach(1, MemoDB.getInstance().selectData(ids[0]));
            TagDatabase.getInstance().attach(2, MemoDB.getInstance().selectData(ids[1]));
            // Loading the first memo shows its star button, which is then tapped.
            a.getMemoActivity().loadMemo(ids[0]);
            click(tagButtons(a).get(0));
            Dialog list = dialog();
            View root = list.findViewById(R.id.root);
            // Star's list includes memos of its sub-tag star/1 but leaves out the untagged memo.
            assertNotNull(withText(root, "under star"));
            assertNotNull(withText(root, "under star/1"));
            assertNull(withText(root, "untagged"));
            // Tapping a row closes the list and opens that memo.
            click((View) withText(root, "under star/1").getParent());
            assertFalse(list.isShowing());
            assertEquals("under star/1", a.getMemoTitle());
        }
    }

    @Test
    public void addAndRemoveTagsOnCheckedMemos() {
        int[] ids = new int[2];
        // The memo ids are stored in an array because a lambda can only capture effectively final
        // locals.
        try (ActivityController<MainActivity> c = startOnList(() -> {
            ids[0] = memo("one", "");
            ids[1] = memo("two", "");
        })) {
            MainActivity a = c.get();
            click(checkbox(row(a, "one")));
            click(checkbox(row(a, "two")));
            menu(a, R.id.tag);
            click(withText(dialog().getWindow().getDecorView(), "star"));
            click(dialog(), R.id.ok);
            // After the tag choice, the positive button adds the tags to the checked memos and the
            // negative button removes them, as the toasts confirm.
            answer(DialogInterface.BUTTON_POSITIVE);
            // The tags are applied on another thread, so the test waits for the toast before
            // reading the database.
            waitFor(() -> "Tags added".equals(toast()));
            for (int id : ids) {
                assertEquals(List.of(1), TagDatabase.getInstance().getIdList(MemoDB.getInstance().selectData(id)));
            }
            menu(a, R.id.tag);
            click(withText(dialog().getWindow().getDecorView(), "star"));
            click(dialog(), R.id.ok);
            answer(DialogInterface.BUTTON_NEGATIVE);
            waitFor(() -> "Tags removed".equals(toast()));
            for (int id : ids) {
                assertTrue(TagDatabase.getInstance().getIdList(MemoDB.getInstance().selectData(id)).isEmpty());
            }
        }
    }

    @Test
    public void tagsShownOnTheListRows() {
        try (ActivityController<MainActivity> c = startOnList(() -> {
            int id = memo("tagged", "");
            TagDatabase.getInstance().attach(2, MemoDB.getInstance().selectData(id));
        })) {
            MainActivity a = c.get();
            // The rows load their tags on another thread, so the test waits until star/1 followed
            // by a newline appears in the row.
            waitFor(() -> withText(row(a, "tagged"), "star/1\n") != null);
            menu(a, R.id.settings);
            click(dialog(), R.id.show_tags_on_list);
            click(dialog(), R.id.close);
            // Sorting again rebuilds the rows, which makes the changed show_tags_on_list setting
            // take effect.
            menu(a, R.id.sort_by_title);
            idle();
            assertNull(withText(row(a, "tagged"), "star/1\n"));
            menu(a, R.id.settings);
            click(dialog(), R.id.show_tags_on_list);
            click(dialog(), R.id.close);
            menu(a, R.id.sort_by_title);
            waitFor(() -> withText(row(a, "tagged"), "star/1\n") != null);
        }
    }
}
