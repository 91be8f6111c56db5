/*
 * Hosts the memo screens and switches between the list and the single-memo view through one
 * MemoInf reference, chosen from the stored current screen. On each resume the password lock
 * decides whether logIn runs at once or only after AuthenticatePassword. logIn loads tags, picks
 * memoInf, starts it and then turns text shared from another app into a new memo. On pause the
 * screen state, sort order and view mode are saved, and the memo views are emptied. The activity
 * also highlights search words in the title and body, with a watcher that clears the highlights on
 * the first edit, and it handles saving, exporting a zip, importing text files and sharing through
 * system intents.
 */
package com.valvirel.watasiha.normalmemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;

import com.valvirel.watasiha.normalmemo.Database.Backup;
import com.valvirel.watasiha.normalmemo.Database.CurrentActivities;
import com.valvirel.watasiha.normalmemo.Database.CurrentActivityDB;
import com.valvirel.watasiha.normalmemo.Database.CurrentMemoIdDB;
import com.valvirel.watasiha.normalmemo.Database.MemoDB;
import com.valvirel.watasiha.normalmemo.Database.MyDatabase;
import com.valvirel.watasiha.normalmemo.Database.SearchQueryForMemo;
import com.valvirel.watasiha.normalmemo.Database.SettingsDB;
import com.valvirel.watasiha.normalmemo.Export.AbstractExport;
import com.valvirel.watasiha.normalmemo.Export.ExportZip;
import com.valvirel.watasiha.normalmemo.List.MemoData;
import com.valvirel.watasiha.normalmemo.List.mCheckableListView;
import com.valvirel.watasiha.normalmemo.checkPermission.CheckPermission;
import com.valvirel.watasiha.normalmemo.dialog.ViewModeDialog;
import com.valvirel.watasiha.normalmemo.dialog.update_password.AuthenticatePassword;
import com.valvirel.watasiha.normalmemo.tag.TagCache;
import com.valvirel.watasiha.normalmemo.util.mLayout;
import com.valvirel.watasiha.normalmemo.util.mUtil;
import com.valvirel.watasiha.normalmemo.util.mView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class MainActivity extends AdActivity {

    /**
     * These request codes tell apart the results that come back to onActivityResult.
     */
    static final int REQUEST_OPEN_FILE = 6;
    static final int REQUEST_CREATE_FILE = 4;
    static final int FILE_PATH_CODE = 3;
    public static final int REQUEST_CREATE_ZIP_FILE = 5;
    private EditText title_view;
    private EditText body_view;
    private MemoInf memoInf;
    private MemoActivity memoActivity;
    private MemoListActivity memoListActivity;
    /**
     * Stays false until logIn finishes, so onPause does not use memoInf or save the screen state
     * before a login.
     */
    private boolean succeed_logging_in = false;
    private ViewModeDialog viewModeDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The database path is set before getInstance, and the tables exist before the settings
        // below are read.
        MyDatabase.setPath(this);
        MyDatabase.getInstance().createTablesIfNotExists();

        title_view = findViewById(R.id.title);
        // The body field is built in code rather than taken from the layout, so it is attached to
        // a container elsewhere.
        body_view = new AppCompatEditText(this);
        body_view.setHint(R.string.body);
        body_view.setLayoutParams(mLayout.lp_mw);

        memoActivity = new MemoActivity(this);
        memoListActivity = new MemoListActivity(this);

        body_view.setHighlightColor(Color.RED);

        makeDir(Backup.getInstance().getDir(this));
        makeDir(AbstractExport.getDir());
        // The sort order is a static value loaded here and written back to the settings in
        // onPause.
        mCheckableListView.order_by = SettingsDB.getInstance().getSortType(this);
        mColor.setDarkMode(SettingsDB.getInstance().isDarkMode(this));
    }
    private void makeDir(String dirPath) {
        // On KitKat and newer, asking for the external files dirs makes the platform create the
        // app-specific directories before mkdirs runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getExternalFilesDirs(null);
        }
        // drop the trailing separator
        dirPath = dirPath.substring(0, dirPath.length() - 1);
        File folder = new File(dirPath);
        if (!folder.exists()) {
            //noinspection ResultOfMethodCallIgnored
            folder.mkdirs();
        }
    }
    @Override
    public void onResume() {
        super.onResume();

        // The flag is reset first, so a failed or pending password check leaves onPause with
        // nothing to save.
        SettingsDB.getInstance().insertRecordIfNotExists();
        succeed_logging_in = false;
        // No lock is applied when locking is off or the stored password is empty; otherwise
        // logging in is left to AuthenticatePassword, which receives this activity.
        if (!SettingsDB.getInstance().isEnablePasswordLock() || SettingsDB.getInstance().getPassword().equals("")) {
            logIn();
        } else {
            new AuthenticatePassword(this).showForLoggingIn(this);
        }
    }
    public void logIn() {
        TagCache.load();

        setMemoInf();
        memoInf.logIn();
        succeed_logging_in = true;

        processImplicitIntent();
    }
    private void setMemoInf() {
        // If the stored value names neither screen, memoInf keeps whatever it held before.
        String currentActivityStr = CurrentActivityDB.getInstance().load();
        if (CurrentActivities.MEMO_LIST.toString().equals(currentActivityStr)) {
            memoInf = memoListActivity;
        } else if (CurrentActivities.MEMO.toString().equals(currentActivityStr)) {
            memoInf = memoActivity;
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (succeed_logging_in) {
            memoInf.onPauseAfterLoggingIn();
            CurrentActivityDB.getInstance().update(memoInf.getCurrentActivity());
        }
        // The memo views are emptied on every pause, whether or not a login happened; logIn runs
        // again on the next resume.
        clearMemos();
        if (viewModeDialog != null) {
            viewModeDialog.onActivityPause();
        }

        SettingsDB.getInstance().setSortType(this, mCheckableListView.order_by);
    }
    private void clearMemos() {
        getMemosView().removeAllViews();
        setMemoTitle("");
    }
    /**
     * Asks for confirmation, then moves the memo to the trash. INNER reloads only the list view,
     * ENTIRE reloads the whole memo list, and any other value reloads nothing.
     */
    public void delete(final MemoData md, final ParameterForLoad parameterForLoad) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.delete)
                .setMessage(md.getTitle_())
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MemoDB.getInstance().putInTrashCan(md.getId_());
                        switch (parameterForLoad) {
                            case INNER:
                                getMemoListActivity().getListView().loadList();
                                break;
                            case ENTIRE:
                                getMemoListActivity().loadMemoList();
                                break;
                            default:
                                break;
                        }
                        Toast.makeText(MainActivity.this, R.string.succeed_in_deleting, Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
    LinearLayout getMemosView() {
        return findViewById(R.id.memos);
    }
    LinearLayout getRootView() {
        return findViewById(R.id.root);
    }
    String getMemoTitle() {
        return title_view.getText().toString();
    }
    String getMemoBody() {
        return body_view.getText().toString();
    }
    public void setMemoTitle(String str) {
        setText(title_view, SearchQueryForMemo.getInstance().getTitle(), str);
    }
    public void setMemoBody(String str) {
        setText(body_view, SearchQueryForMemo.getInstance().getBody(), str);
    }
    /**
     * The query is trimmed and split on spaces, and each word is highlighted on its own: the query
     * "a b" marks every "a" and every "b" in str.
     */
    public void setText(TextView textView, String query, String str) {
        SpannableString spannable = new SpannableString(str);
        String[] queryQAWs = mUtil.splitBySpace(mUtil.trimWhitespace(query));
        for (String queryQAW : queryQAWs) {
            mUtil.highlightMatchedWords(spannable, queryQAW, mColor.getMatchedTextColor(), mColor.getMatchedBgColor());
        }
        textView.setText(spannable);
        // The tag marks that highlight spans are present; removeSpan checks it on the title view
        // only.
        textView.setTag("spanWasSet");
    }
    /**
     * Before the first edit after a highlight, removeSpan clears the spans from both fields.
     * Setting text on an EditText also fires its watchers, so addSpanWatcher must be called after
     * setText, or the new highlights are cleared at once.
     */
    private TextWatcher spanWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            removeSpan();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    private void removeSpan() {
        String spanTag = (String) title_view.getTag();
        // The tag flips to "spanWasRemoved", so the spans are cleared only once per highlight, and
        // the watcher detaches itself.
        if (spanTag != null && spanTag.equals("spanWasSet")) {
            title_view.setTag("spanWasRemoved");
            mView.clearSpans(title_view.getText());
            mView.clearSpans(body_view.getText());

            removeSpanWatcher();
        }
    }

    public void addSpanWatcher() {
        title_view.addTextChangedListener(spanWatcher);
        body_view.addTextChangedListener(spanWatcher);
    }
    public void removeSpanWatcher() {
        title_view.removeTextChangedListener(spanWatcher);
        body_view.removeTextChangedListener(spanWatcher);
    }
    public MemoListActivity getMemoListActivity() {
        return memoListActivity;
    }
    public MemoActivity getMemoActivity() {
        return memoActivity;
    }
    EditText getTitleView() {
        return title_view;
    }
    EditText getBodyView() {
        return body_view;
    }
    public void setMemoInf(MemoInf memoInf) {
        this.memoInf = memoInf;
    }
    public void EnableCharacterCounter(boolean enableCharacterCounter){
        memoInf.EnableCharacterCounter(enableCharacterCounter);
    }
    /**
     * Counting of newlines goes to memoActivity directly, whatever screen memoInf points to.
     */
    public void countNewline(boolean enableCountingOfNewlines){
        memoActivity.setCountNewline(enableCountingOfNewlines);
    }
    public void setFontSizeMemo() {
        memoInf.setFontSizeMemo();
    }
    public void setViewModeDialog(ViewModeDialog viewModeDialog) {
        this.viewModeDialog = viewModeDialog;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to the current screen, and super.onKeyDown is not called for it, so
        // the activity's default back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            memoInf.onBackKeyDown();
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CheckPermission.getInstance().onRequestPermissionsResult(this, requestCode, grantResults);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        if (requestCode == REQUEST_CREATE_FILE) {
            if (resultCode == Activity.RESULT_OK) {
                if (resultData != null) {
                    Uri uri = resultData.getData();
                    if (uri != null) {
                        // The body is encoded with the platform default charset before it is
                        // written.
                        saveBytesToUri(uri, getMemoBody().getBytes());
                    }
                }
            }
        } else if (requestCode == REQUEST_CREATE_ZIP_FILE) {
            // exportZip.delete() runs both after a write and when the user cancels, but not when
            // the result has no URI.
            ExportZip exportZip = new ExportZip(this);
            if (resultCode == Activity.RESULT_OK) {
                if (resultData != null) {
                    Uri uri = resultData.getData();
                    if (uri != null) {
                        byte[] byteArray = exportZip.getBytes();
                        saveBytesToUri(uri, byteArray);
                        exportZip.delete();
                    }
                }
            } else {
                exportZip.delete();
            }
        } else if (requestCode == REQUEST_OPEN_FILE) {
            if (resultCode == Activity.RESULT_OK ) {
                // The selected document comes back as a URI in the result intent.
                if (resultData != null) {
                    Uri uri = resultData.getData();
                    if (uri != null) {

                        String title = "";
                        Cursor returnCursor = getContentResolver().query(uri, null, null, null, null, null);
                        try {
                            if (returnCursor != null && returnCursor.moveToFirst()) {
                                int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                                title = returnCursor.getString(nameIndex);
                                // Every ".txt" in the display name is removed, not just the
                                // ending: "notes.txt" becomes "notes".
                                title = title.replace(".txt", "");
                            }
                        } catch (Exception e) {
                            // keep whatever title was read so far
                        } finally {
                            if (returnCursor != null) {
                                returnCursor.close();
                            }
                        }

                        String content = loadStrFromUri(uri);
                        // A file that can't be read makes no memo.
                        if (content == null) return;

                        // A new memo is created and made the current one before the title and
                        // content are stored under its id.
                        int currentMemoId = MemoDB.getInstance().create();
                        CurrentMemoIdDB.getInstance().update(currentMemoId);
                        MemoDB.getInstance().update(currentMemoId, title, content);
                    }
                }
            }
        }
    }
    /**
     * Only content URIs are read, in 1024-byte chunks until read returns -1. The bytes are decoded
     * with the platform default charset. On any failure the result is null.
     */
    private String loadStrFromUri(Uri uri) {
        String loadedStr = null;
        try {
            if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                try (InputStream is = getContentResolver().openInputStream(uri)) {
                    int len;
                    // A null stream skips the loop, so the result is an empty string rather than
                    // null, and the caller still creates a memo.
                    boolean cond = (is != null);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int BUFSIZE = 1024;
                    byte[] buf = new byte[BUFSIZE];
                    while (cond) {
                        len = is.read(buf);
                        if (len < 0) {
                            break;
                        }
                        baos.write(buf, 0, len);
                    }
                    loadedStr = baos.toString();
                }
            } else {
                Toast.makeText(this, "Unknown scheme", Toast.LENGTH_LONG).show();
            }
        } catch ( Exception e ) {
            Toast.makeText(this, "Cannot read the file:" + e.toString(), Toast.LENGTH_LONG).show();
        }
        return loadedStr;
    }
    /**
     * Only content URIs are written. Any failure, including a null descriptor, ends in the catch
     * and is shown in a toast instead of being thrown.
     */
    private void saveBytesToUri(Uri uri, byte[] bytes) {
        try {
            if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                //noinspection ConstantConditions
                try (ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "w");
                     FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor())) {
                    fileOutputStream.write(bytes);
                }
                Toast.makeText(this, "success ", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "Unknown scheme", Toast.LENGTH_LONG).show();
            }
        } catch ( Exception e ) {
            Toast.makeText(this, "Cannot write the file:" + e.toString(), Toast.LENGTH_LONG).show();
        }
    }
    public void share(String title, String body) {
        // The title and body are separated by one blank line: "T" and "B" become "T\n\nB". The app
        // name is sent as the subject.
        String sh = title + "\n\n" + body;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, sh);
        intent.setType("text/plain");
        startActivity(intent);
    }
    private void processImplicitIntent() {
        Intent implicitIntent = getIntent();
        String action = implicitIntent.getAction();

        if(action == null) return;

        // Only ACTION_SEND is handled; for any other action the intent is left as it is.
        if(action.equals(Intent.ACTION_SEND)) {
            Bundle extras = implicitIntent.getExtras();
            if (extras != null) {
                getMemoActivity().createMemo();
                // If no EXTRA_TEXT is present, getCharSequence returns null, and the body is set
                // to empty text.
                getBodyView().setText(extras.getCharSequence(Intent.EXTRA_TEXT));
            }
            // logIn runs on every resume with the same intent, so all extras (the text and any
            // subject) are removed to keep them from making another new memo.
            implicitIntent.replaceExtras((Bundle) null);
        }
    }
}
