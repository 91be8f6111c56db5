/*
 * Starts MainActivity under Robolectric with native graphics, prints the tree of visible views,
 * then draws the window into a PNG. The single test builds and sets up the activity, drains the
 * main looper, dumps the decor view recursively, and renders it into a bitmap of the same size.
 * main runs that test through JUnitCore so it also works as a plain program, and its exit status
 * reports the result.
 */
package com.valvirel.watasiha.normalmemo;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a regular test (surefire's default includes skip *Launcher): launches MainActivity under
 * Robolectric, prints what the screen shows and saves a PNG of the window.
 *   mvn -q test -Dtest=ScreenLauncher
 * or as a plain program (main below), see the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenLauncher {

    public static void main(String[] args) {
        // JUnitCore runs the class with its own runner annotation, so Robolectric sets up the
        // Android environment just as it does under the build tool.
        Result result = new JUnitCore().run(ScreenLauncher.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        // Exit status 0 means every test passed and 1 means at least one failed, so a script can
        // check the result.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        try (ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup()) {
            // Runs the tasks that setup left queued on the main looper, so the printed tree and
            // the picture show their effects.
            shadowOf(Looper.getMainLooper()).idle();
            View root = controller.get().getWindow().getDecorView();
            System.out.println("Screen " + root.getWidth() + "x" + root.getHeight() + ":");
            dump(root, 1);

            // The bitmap has the same size as the decor view, and ARGB_8888 keeps alpha.
            // Bitmap.createBitmap throws if the width or height is 0.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The system property screenshot.dir picks the folder. For example,
            // -Dscreenshot.dir=out writes out/main.png, and a relative path is resolved against
            // the working directory.
            File png = new File(System.getProperty("screenshot.dir", "target/screenshots"), "main.png");
            // Creates any missing folders. The result is not checked, and if the folder still does
            // not exist the FileOutputStream constructor throws.
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument has no effect here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved " + png.getAbsolutePath() + " (" + png.length() + " bytes)");
        }
    }

    /**
     * Prints one line per view, indented two spaces per level. A view that is not VISIBLE is
     * skipped together with its whole subtree.
     */
    private static void dump(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder("  ".repeat(depth)).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                // Ids made at runtime have no resource entry, and getResourceEntryName then throws
                // Resources.NotFoundException, which is a RuntimeException.
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                // id without a name
            }
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            line.append(" \"").append(text).append('"');
            // The hint is printed only when the field is empty, for example EditText ""
            // hint="Name".
            if (v instanceof EditText && text.length() == 0) {
                line.append(" hint=\"").append(((EditText) v).getHint()).append('"');
            }
        }
        System.out.println(line);
        // Children are printed in child-index order at depth + 1, so each subtree follows its
        // parent's line.
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1);
            }
        }
    }
}
