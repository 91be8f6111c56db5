/*
 * Checks sign-in, backup upload and restore in CloudBackupActivity against a DriveServer that
 * keeps stored files and their JSON metadata in a temporary folder. Before each test a new server
 * is started over that folder and its root URL is set as the drive.root.url system property; after
 * each test the server stops, the property is cleared and the account is signed out.
 * openCloudBackup reaches the screen through the list menu, signIn answers the sign-in activity
 * with or without an account name, and backUp clicks the backup button and confirms.
 */
package com.valvirel.watasiha.normalmemo;

import static com.valvirel.watasiha.normalmemo.UserActions.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valvirel.watasiha.normalmemo.Database.Backup;
import com.valvirel.watasiha.normalmemo.Database.MemoDB;
import com.valvirel.watasiha.normalmemo.Database.MyDatabase;
import com.valvirel.watasiha.normalmemo.util.Time;

import localdrive.DriveServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Sign-in, cloud backup and restore against the local Drive replacement. */
@RunWith(RobolectricTestRunner.class)
public class CloudBackupTest {
    @Rule
    public TemporaryFolder driveFolder = new TemporaryFolder();
    /**
     * Made again for each test, so uploads never carry over from one test to the next.
     */
    private DriveServer drive;

    @Before
    public void startDrive() throws Exception {
        drive = new DriveServer(0, driveFolder.getRoot());
        // Set as a system property for the code under test, and cleared again in stopDrive.
        System.setProperty("drive.root.url", drive.rootUrl());
    }

    @After
    public void stopDrive() {
        drive.stop();
        System.clearProperty("drive.root.url");
    }

    /** From the list menu, as a user opens it; MainActivity finishes. */
    static ActivityController<CloudBackupActivity> openCloudBackup(MainActivity a) {
        // Cloud backup is reached from the list screen's menu; the intent that MainActivity
        // started is run in a new controller, because Robolectric only records it.
        menu(a, R.id.memo_list);
        menu(a, R.id.cloud_backup);
        assertTrue(a.isFinishing());
        Intent started = shadowOf(a).getNextStartedActivity();
        ActivityController<CloudBackupActivity> c = Robolectric.buildActivity(CloudBackupActivity.class, started).setup();
        idle();
        return c;
    }

    /**
     * Answers the sign-in request with RESULT_OK; a null account leaves out EXTRA_ACCOUNT_NAME,
     * which is how the first test reaches the failure path.
     */
    static void signIn(CloudBackupActivity cloud, String account) {
        click(cloud.findViewById(R.id.sign_in_button));
        ShadowActivity.IntentForResult signIn = shadowOf(cloud).getNextStartedActivityForResult();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.intent.getAction());
        Intent result = new Intent();
        if (account != null) {
            result.putExtra(GoogleSignIn.EXTRA_ACCOUNT_NAME, account);
        }
        shadowOf(cloud).receiveResult(signIn.intent, Activity.RESULT_OK, result);
        idle();
    }

    static String lastUpdate(CloudBackupActivity cloud) {
        return ((TextView) cloud.findViewById(R.id.last_update)).getText().toString();
    }

    static void backUp(CloudBackupActivity cloud) {
        click(cloud.findViewById(R.id.create_or_update));
        // Backing up asks for confirmation, and the positive button starts it.
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Counts only the .json files, each holding metadata whose id names the content file stored
     * beside it.
     */
    List<File> driveFiles() {
        List<File> files = new ArrayList<>();
        for (File f : driveFolder.getRoot().listFiles((d, n) -> n.endsWith(".json"))) {
            files.add(f);
        }
        return files;
    }

    @Test
    public void signInShowsTheButtonsAndSignOutReturns() {
        try (ActivityController<MainActivity> m = start();
             ActivityController<CloudBackupActivity> c = openCloudBackup(m.get())) {
            CloudBackupActivity cloud = c.get();
            assertEquals(View.VISIBLE, cloud.findViewById(R.id.sign_in_button).getVisibility());
            assertEquals(View.GONE, cloud.findViewById(R.id.buttons).getVisibility());
            // Without an account the sign-in fails, a toast says so, and the sign-in button stays
            // visible.
            signIn(cloud, null);
            assertTrue(toast().startsWith("Failed"));
            assertEquals(View.VISIBLE, cloud.findViewById(R.id.sign_in_button).getVisibility());

            signIn(cloud, "user@example.com");
            assertEquals(View.GONE, cloud.findViewById(R.id.sign_in_button).getVisibility());
            assertEquals(View.VISIBLE, cloud.findViewById(R.id.buttons).getVisibility());
            // The last-update text is filled in asynchronously after sign-in; with nothing stored
            // yet it reads "no cloud backups".
            waitFor(() -> lastUpdate(cloud).equals("no cloud backups"));

            // Signing out goes back to MainActivity and leaves no remembered account.
            click(cloud.findViewById(R.id.sign_out));
            Intent back = shadowOf(cloud).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
            assertNull(GoogleSignIn.getLastSignedInAccount(cloud));
        }
    }

    @Test
    public void backupUploadsOneZipAndUpdatesIt() throws Exception {
        try (ActivityController<MainActivity> m = start();
             ActivityController<CloudBackupActivity> c = openCloudBackup(m.get())) {
            CloudBackupActivity cloud = c.get();
            signIn(cloud, "user@example.com");
            backUp(cloud);
            waitFor(() -> "Backup created".equals(toast()));
            // The backup closes the shared database, as the local backup does.
            assertFalse(MyDatabase.sqLiteDatabase.isOpen());
            waitFor(() -> lastUpdate(cloud).startsWith("Updated: "));
            assertEquals(1, driveFiles().size());
            File metaFile = driveFiles().get(0);
            JsonObject meta = JsonParser.parseString(Files.readString(metaFile.toPath())).getAsJsonObject();
            assertEquals("backup.zip", meta.get("name").getAsString());
            List<String> entries = new ArrayList<>();
            // The zip is read from the file named by the metadata id; only base names of the
            // entries are compared.
            try (ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(driveFolder.getRoot(), meta.get("id").getAsString())))) {
                for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                    entries.add(new File(e.getName()).getName());
                }
            }
            assertTrue(entries.containsAll(List.of("tasks.db", "tag.db")));

            // as if the first backup had been made an hour ago
            Instant anHourAgo = Instant.now().minusSeconds(3600);
            meta.addProperty("modifiedByMeTime", anHourAgo.toString());
            Files.writeString(metaFile.toPath(), meta.toString());
            String shownBefore = "Updated: " + Time.format(cloud, anHourAgo.toEpochMilli());
            // A full stop and start cycle makes the activity ask the drive for the last update
            // again.
            c.pause().stop().start().resume();
            waitFor(() -> lastUpdate(cloud).equals(shownBefore));
            memo("after the first backup", "");
            // Clears earlier toasts so the next wait only sees the second backup's message.
            ShadowToast.reset();
            backUp(cloud);
            waitFor(() -> "Backup created".equals(toast()));
            waitFor(() -> !lastUpdate(cloud).equals(shownBefore));
            // The second backup replaces the stored file instead of adding one, and the local zip
            // no longer exists afterwards.
            assertEquals(1, driveFiles().size());
            assertFalse(Backup.getInstance().zippedBackupFileExist(cloud));
        }
    }

    @Test
    public void restoreBringsBackTheBackedUpMemos() {
        try (ActivityController<MainActivity> m = start();
             ActivityController<CloudBackupActivity> c = openCloudBackup(m.get())) {
            CloudBackupActivity cloud = c.get();
            memo("in the backup", "");
            signIn(cloud, "user@example.com");
            backUp(cloud);
            waitFor(() -> "Backup created".equals(toast()));
            int later = memo("made after the backup", "");

            // Keeps the active network so it can be put back after going offline.
            ConnectivityManager cm = (ConnectivityManager) cloud.getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo network = cm.getActiveNetworkInfo();
            shadowOf(cm).setActiveNetworkInfo(null);
            // A restore with no network must refuse with a toast and leave the memo made after the
            // backup in place.
            click(cloud.findViewById(R.id.restore));
            answer(DialogInterface.BUTTON_POSITIVE);
            assertEquals("connect to the internet", toast());
            assertNotNull(MemoDB.getInstance().selectData(later));
            shadowOf(cm).setActiveNetworkInfo(network);

            click(cloud.findViewById(R.id.restore));
            answer(DialogInterface.BUTTON_POSITIVE);
            // With the network back, the restore replaces the data, so the later memo is gone; the
            // activity then finishes and starts MainActivity.
            waitFor(() -> "Load backup".equals(toast()));
            assertNull(MemoDB.getInstance().selectData(later));
            assertTrue(cloud.isFinishing());
            assertEquals(MainActivity.class.getName(), shadowOf(cloud).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * Signs out after every test so that an account signed in by one test is not seen by the next.
     */
    @After
    public void signOut() {
        new GoogleSignInClient().signOut();
    }
}
