package com.valvirel.watasiha.normalmemo;

import static com.valvirel.watasiha.normalmemo.ListTest.startOnList;
import static com.valvirel.watasiha.normalmemo.ListTest.titles;
import static com.valvirel.watasiha.normalmemo.UserActions.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.valvirel.watasiha.normalmemo.Database.Backup;
import com.valvirel.watasiha.normalmemo.Database.CurrentMemoIdDB;
import com.valvirel.watasiha.normalmemo.Database.MemoDB;
import com.valvirel.watasiha.normalmemo.Database.MyDatabase;
import com.valvirel.watasiha.normalmemo.Export.AbstractExport;
import com.valvirel.watasiha.normalmemo.Export.ExportService;
import com.valvirel.watasiha.normalmemo.List.MemoData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Local backups, export and import. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    /**
     * A new empty folder for each test, removed afterwards, so documents written by one test never
     * show up in another.
     */
    @Rule
    public TemporaryFolder documents = new TemporaryFolder();

    /**
     * Runs before every test: the provider needs dir set before it opens a file, and the "docs"
     * authority must match the one built by DocumentsForTests.uri.
     */
    @Before
    public void documents() {
        DocumentsForTests.dir = documents.getRoot();
        Robolectric.setupContentProvider(DocumentsForTests.class, "docs");
    }

    /**
     * Grants both storage permissions up front, for tests that export without going through the
     * permission request.
     */
    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Answers the document picker that the app started last with the given document. */
    static void pickDocument(MainActivity a, int requestCode, int result, String name) {
        // Takes the pending picker rather than peeking, so each call needs a new picker to have
        // been started; the request code and the chooser action check that the expected picker was
        // opened.
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(requestCode, picker.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        // The named document is returned as the result data even with RESULT_CANCELED; the zip
        // test checks that nothing is written in that case.
        shadowOf(a).receiveResult(picker.intent, result, new Intent().setData(DocumentsForTests.uri(name)));
        // Lets the result handling that was posted to the main looper run before the caller
        // asserts.
        idle();
    }

    /**
     * Only subfolders count as backups; listFiles returns null if the backup folder is missing,
     * and the caller's length check then fails.
     */
    static File[] backups(Context context) {
        return new File(Backup.getInstance().getDir(context)).listFiles(File::isDirectory);
    }

    @Test
    public void createAndLoadABackup() {
        try (ActivityController<MainActivity> c = startOnList(() -> memo("kept", "before the backup"))) {
            MainActivity a = c.get();
            menu(a, R.id.create_backup);
            // The backup finishes in the background, so the test polls for its toast; once it
            // appears, the shared database must be closed.
            waitFor(() -> toast() != null && toast().startsWith("Backup created"));
            assertFalse(MyDatabase.sqLiteDatabase.isOpen());
            File[] folders = backups(a);
            assertEquals(1, folders.length);
            // Each backup folder is named by its creation time in yyyy-MM-dd HH:mm:ss form,
            // seconds included.
            assertTrue(folders[0].getName().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
            assertTrue(new File(folders[0], "tasks.db").isFile());
            assertTrue(new File(folders[0], "tag.db").isFile());

            // Two changes made after the backup, a new memo and a changed body in memo 1, which
            // loading the backup must both undo; at this point the sorted list must show three
            // titles.
            int later = memo("added later", "");
            MemoDB.getInstance().update(1, "kept", "changed");
            menu(a, R.id.sort_by_title);
            assertEquals(3, titles(a).size());

            // Android 13 and later refuse the storage permissions to a target of 33 or more.
            assertTrue(a.getApplicationInfo().targetSdkVersion < 33);
            // The first try has no read permission, so the app reports the denial and asks for
            // READ_EXTERNAL_STORAGE; the test then answers request code 1 with a grant, which
            // opens the list of backups.
            menu(a, R.id.load_backup);
            assertEquals("Permission denied", toast());
            assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
            a.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                    new int[] {PackageManager.PERMISSION_GRANTED});
            idle();
            // The dialog lists exactly the one backup; picking it and confirming with the positive
            // button starts the load.
            ListView list = find(dialog().getWindow().getDecorView(), ListView.class).get(0);
            assertEquals(1, list.getCount());
            list.performItemClick(null, 0, 0);
            idle();
            answer(DialogInterface.BUTTON_POSITIVE);
            waitFor(() -> toast().startsWith("Loaded"));
            // After loading, the memo added later is gone and memo 1 has its backed-up body again.
            assertNull(MemoDB.getInstance().selectData(later));
            assertEquals("before the backup", MemoDB.getInstance().selectData(1).getBody_());
        }
    }

    @Test
    public void exportAllMemosAsAZip() throws Exception {
        grantStorage();
        // Three memos test file naming: a body with a newline, a title containing '|', and a title
        // of 300 characters.
        try (ActivityController<MainActivity> c = startOnList(() -> {
            memo("alpha", "a\nb");
            memo("be|ta", "");
            memo("x".repeat(300), "");
        })) {
            MainActivity a = c.get();
            // getDir with its trailing slash removed and "temp/" appended, so the staging folder
            // sits beside the export folder; for example "/x/export/" becomes "/x/exporttemp/".
            File temp = new File(AbstractExport.getDir().replaceAll("/$", "") + "temp/");
            menu(a, R.id.export);
            click(dialog(), R.id.ok);
            // The zip is built in the background and the picker only appears afterwards; by then
            // the staging folder must exist.
            waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
            assertTrue(temp.isDirectory());
            pickDocument(a, MainActivity.REQUEST_CREATE_ZIP_FILE, Activity.RESULT_OK, "all.zip");
            List<String> names = new ArrayList<>();
            String alpha = null;
            // Reads every entry of the document the provider wrote, recording each name and
            // keeping the text of the entry that ends in "1 alpha.txt".
            try (ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(documents.getRoot(), "all.zip")))) {
                for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                    names.add(e.getName());
                    String text = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                    if (e.getName().endsWith("1 alpha.txt")) {
                        alpha = text;
                    }
                }
            }
            // Entry names are the id, a space and the title: '|' is dropped from "be|ta", and the
            // 300-character title is cut to 249 characters before ".txt".
            assertEquals(4, names.size());
            assertTrue(names.contains("2 beta.txt"));
            assertTrue(names.contains("3 " + "x".repeat(249) + ".txt"));
            assertTrue(names.stream().allMatch(n -> n.endsWith(".txt")));
            // Zipped text uses CRLF line endings here, so "a\nb" is stored with \r\n around each
            // line.
            assertTrue(alpha, alpha.contains("\r\na\r\nb\r\n"));
            // The staging folder must be removed once the zip is written.
            assertFalse(temp.exists());

            // A second export that is cancelled at the picker must also remove the staging folder
            // and leave no document behind.
            menu(a, R.id.export);
            click(dialog(), R.id.ok);
            waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
            pickDocument(a, MainActivity.REQUEST_CREATE_ZIP_FILE, Activity.RESULT_CANCELED, "none.zip");
            assertFalse(temp.exists());
            assertFalse(new File(documents.getRoot(), "none.zip").exists());
        }
    }

    @Test
    public void exportOneMemo() throws Exception {
        // With the editor open, export offers a create-document picker for the current memo only.
        try (ActivityController<MainActivity> c = start()) {
            MainActivity a = c.get();
            type(a.getTitleView(), "single");
            type(a.getBodyView(), "just this body");
            menu(a, R.id.export);
            Intent chooser = shadowOf(a).peekNextStartedActivityForResult().intent;
            // The chooser wraps the create intent, whose suggested name is the memo title plus
            // ".txt".
            Intent create = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("single.txt", create.getStringExtra(Intent.EXTRA_TITLE));
            // Request code 4 belongs to the single-memo export; the saved file holds only the
            // body, and the success toast ends with a space.
            pickDocument(a, 4, Activity.RESULT_OK, "one.txt");
            assertEquals("just this body", Files.readString(new File(documents.getRoot(), "one.txt").toPath()));
            assertEquals("success ", toast());
        }
    }

    @Test
    public void importATextDocument() throws Exception {
        // The document to import is written into the provider's folder before the activity starts.
        Files.writeString(new File(documents.getRoot(), "note.txt").toPath(), "hello\nworld");
        try (ActivityController<MainActivity> c = start()) {
            MainActivity a = c.get();
            int before = CurrentMemoIdDB.getInstance().getId();
            menu(a, R.id.inport);
            // Request code 6 is the import picker; the imported text becomes the current memo with
            // a new id, and its title is the file name without ".txt".
            pickDocument(a, 6, Activity.RESULT_OK, "note.txt");
            MemoData imported = MemoDB.getInstance().selectData(CurrentMemoIdDB.getInstance().getId());
            assertNotEquals(before, imported.getId_());
            assertEquals("note", imported.getTitle_());
            assertEquals("hello\nworld", imported.getBody_());

            menu(a, R.id.memo_list);
            menu(a, R.id.inport);
            // A name starting with "unreadable" makes the provider throw, and this must show up as
            // a toast.
            pickDocument(a, 6, Activity.RESULT_OK, "unreadable.txt");
            assertTrue(toast().startsWith("Cannot read the file:"));
        }
    }

    @Test
    public void belowKitKatExportServiceAndFileBrowser() throws Exception {
        grantStorage();
        // Below API 19 the export and import work on external storage, so the card is reported as
        // mounted and SDK_INT is set to 18 by reflection; the real value is saved so it can be put
        // back.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
        try (ActivityController<MainActivity> c = startOnList(() -> memo("alpha", "a\nb"))) {
            MainActivity a = c.get();
            menu(a, R.id.export);
            Dialog export = dialog();
            // LF line endings are chosen; export then runs in ExportService and MainActivity
            // finishes.
            click(export, R.id.LF);
            click(export, R.id.ok);
            assertTrue(a.isFinishing());
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            // The recorded service intent is run in a built service, because Robolectric records
            // started services without running them.
            ServiceController<ExportService> sc = Robolectric.buildService(ExportService.class, service).create().startCommand(0, 1);
            // The output goes straight into the export folder, with LF line endings and no \r.
            File alpha = new File(AbstractExport.getDir(), "1 alpha.txt");
            waitFor(alpha::isFile);
            assertTrue(Files.readString(alpha.toPath()).contains("\na\nb\n"));
            assertFalse(Files.readString(alpha.toPath()).contains("\r"));
            // the service ends by clearing its copies from the app's files folder
            waitFor(() -> new File(AbstractExport.getDir(), "0 .txt").isFile()
                    && a.getFilesDir().list((d, n) -> n.endsWith(".txt")).length == 0);
            // Destroying the service gives the "Export finished" toast, and the notification with
            // id 0 carries the same text.
            sc.destroy();
            assertEquals("Export finished", toast());
            NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
            assertEquals("Export finished", shadowOf(nm).getNotification(0).extras.getString("android.text"));
        }
        // In a second activity the browser dialog lists external storage; clicking "/memo.txt"
        // imports it with CRLF turned into LF and the full file name, extension included, as the
        // title.
        try (ActivityController<MainActivity> c = start()) {
            MainActivity a = c.get();
            Files.writeString(new File(Environment.getExternalStorageDirectory(), "memo.txt").toPath(), "from\r\nthe card");
            menu(a, R.id.inport);
            Dialog browser = dialog();
            click(withText(browser.findViewById(R.id.paths), "/memo.txt"));
            assertEquals("Imported", toast());
            assertEquals("memo.txt", a.getMemoTitle());
            assertEquals("from\nthe card", a.getMemoBody());
        } finally {
            // Runs even when an assertion fails, so the rest of the run sees the real SDK level.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
