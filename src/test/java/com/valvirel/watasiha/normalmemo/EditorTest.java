package com.valvirel.watasiha.normalmemo;

import static com.valvirel.watasiha.normalmemo.UserActions.*;
import static org.junit.Assert.*;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valvirel.watasiha.normalmemo.Database.Backup;
import com.valvirel.watasiha.normalmemo.Export.AbstractExport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** Jobs E1-E10: the start and the memo editor. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    @Test
    public void firstStartShowsTheEditorAndMakesTheFolders() {
        try (ActivityController<MainActivity> c = start()) {
            MainActivity a = c.get();
            assertNotNull(a.findViewById(R.id.title));
            LinearLayout memos = a.findViewById(R.id.memos);
            assertTrue(find(memos, ImageView.class).size() >= 7);
            assertSame(a.getBodyView(), find(memos, android.widget.EditText.class).get(0));
            assertTrue(new File(a.getFilesDir(), "tasks.db").exists());
            assertTrue(new File(Backup.getInstance().getDir(a)).isDirectory());
            assertTrue(new File(AbstractExport.getDir()).isDirectory());
        }
    }
}
