package com.valvirel.watasiha.normalmemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvirel.watasiha.normalmemo.Database.MemoDB;
import com.valvirel.watasiha.normalmemo.Database.SearchQueryForMemo;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What a user does on the screens: start the app, open menus, tap views, read what shows. */
final class UserActions {
    private UserActions() {
    }

    static ActivityController<MainActivity> start() {
        // the search conditions are static and would carry over from the test before
        SearchQueryForMemo.getInstance().clear();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the screen's menu button and picks the item. */
    static void menu(MainActivity activity, int itemId) {
        activity.findViewById(R.id.menu).performClick();
        pick(itemId);
    }

    /** Picks an item of the popup menu shown last. */
    static void pick(int itemId) {
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void click(Dialog dialog, int id) {
        click(dialog.findViewById(id));
    }

    /** Taps a button of the AlertDialog shown last (android or androidx). */
    static void answer(int whichButton) {
        Dialog d = dialog();
        if (d instanceof android.app.AlertDialog) {
            click(((android.app.AlertDialog) d).getButton(whichButton));
        } else {
            click(((androidx.appcompat.app.AlertDialog) d).getButton(whichButton));
        }
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void type(TextView view, String text) {
        view.setText(text);
        idle();
    }

    /** All views under root whose class is type, in order. */
    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(find(group.getChildAt(i), type));
            }
        }
        return found;
    }

    /** The first TextView under root that shows text, or null. */
    static TextView withText(View root, String text) {
        for (TextView tv : find(root, TextView.class)) {
            if (tv.getText().toString().equals(text)) {
                return tv;
            }
        }
        return null;
    }

    /** Runs the main looper until work done on other threads has come back, or fails. */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** A memo written straight into the database, as data for a test; returns its id. */
    static int memo(String title, String body) {
        int id = MemoDB.getInstance().create();
        MemoDB.getInstance().update(id, title, body);
        return id;
    }

    /** Expands the tag tree node shown with this name (tag selector and editor). */
    static void expand(View root, String name) {
        click(((ViewGroup) withText(root, name).getParent()).getChildAt(2));
    }
}
