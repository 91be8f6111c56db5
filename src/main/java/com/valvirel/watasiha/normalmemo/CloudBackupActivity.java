/*
 * Backs up app data as a zip file in the signed-in Google account's Drive app-data folder, and
 * restores it. The sign-in result goes to updateUI, which shows the action buttons, builds the
 * Drive client and fetches the last backup time on a worker thread. For an upload, wrap checks
 * connectivity, shows a progress dialog and starts a thread; Backup writes the zip to
 * BACKUP_TARGET_PATH, and updateBackup then overwrites the first Drive file or creates one. For a
 * restore, the first Drive file is downloaded to BACKUP_DOWNLOADED_PATH, Backup loads it and the
 * app returns to MainActivity. Drive calls run off the main thread, and every view and toast
 * change is posted through mHandler.
 */
package com.valvirel.watasiha.normalmemo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Consumer;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.valvirel.watasiha.normalmemo.Database.Backup;
import com.valvirel.watasiha.normalmemo.util.Time;
import com.valvirel.watasiha.normalmemo.util.mUtil;

import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

public class CloudBackupActivity extends AdActivity implements View.OnClickListener {

    /**
     * Used both for the sign-in intent and for the consent intent raised by
     * UserRecoverableAuthIOException, so both results reach handleSignInResult.
     */
    private static final int RC_SIGN_IN = 2;
    private GoogleSignInClient mGoogleSignInClient;
    private final String BACKUP_MIME_TYPE = "application/zip";
    /**
     * Applied only when a Drive file is created; updates keep the existing name.
     */
    private final String BACKUP_FILE_NAME = "backup.zip";
    /**
     * Set in onStart, which runs before any button can be clicked; upload and download share the
     * same path.
     */
    private String BACKUP_TARGET_PATH="";
    private String BACKUP_DOWNLOADED_PATH="";
    private Drive googleDriveService;
    /**
     * Created with the activity on the main thread; worker threads post view updates through it.
     */
    private Handler mHandler = new Handler();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_backup);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        SignInButton signInButton = findViewById(R.id.sign_in_button);
        signInButton.setSize(SignInButton.SIZE_STANDARD);
        signInButton.setOnClickListener(this);

        findViewById(R.id.create_or_update).setOnClickListener(this);
        findViewById(R.id.restore).setOnClickListener(this);
        findViewById(R.id.sign_out).setOnClickListener(this);

        // Buttons stay hidden until updateUI finds a signed-in account.
        findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
        findViewById(R.id.buttons).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Both actions that replace data, upload and restore, ask for confirmation first; "No"
        // does nothing.
        switch (v.getId()) {
            case R.id.sign_in_button:
                signIn();
                break;
            case R.id.sign_out:
                signOut();
                break;
            case R.id.create_or_update:
                new AlertDialog.Builder(this)
                        .setTitle(R.string.create_or_update_backup)
                        .setMessage(R.string.warning_update_backup)
                        .setPositiveButton("Yes", (a,b) -> createOrUpdate())
                        .setNegativeButton("No", (a,b) -> {})
                        .show();
                break;
            case R.id.restore:
                new AlertDialog.Builder(this)
                        .setTitle(R.string.restore)
                        .setMessage(R.string.warning_load_backup)
                        .setPositiveButton("Yes", (a,b) -> restore())
                        .setNegativeButton("No", (a,b) -> {})
                        .show();
                break;
        }
    }

    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }
    private void signOut(){
        // Once sign-out completes, FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity and
        // drops the activities above it.
        mGoogleSignInClient.signOut()
        .addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                Intent intent = new Intent(CloudBackupActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        updateUI(account);

        // Replaces a trailing slash with ".zip", so "a/b/" becomes "a/b.zip"; a path without a
        // trailing slash is left unchanged.
        String cbp = Backup.getInstance().getCloudBackupDir(this).replaceAll("/$", ".zip");
        BACKUP_TARGET_PATH = cbp;
        BACKUP_DOWNLOADED_PATH = cbp ;
        Log.e("test btp", BACKUP_TARGET_PATH);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {

            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed, which leads to the error path
            // below.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            updateUI(account);
            Log.e("handleSignInResult", "success");
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.e("handleSignInResult", "signInResult:failed code=" + e.getStatusCode());
            StackTraceElement[] stackTraces = e.getStackTrace();
            for(StackTraceElement st:stackTraces){
            Log.e("handleSignInResult", st.toString());
            }

            Toast.makeText(this, getString(R.string.failed) + "\n" + e.toString(), Toast.LENGTH_SHORT).show();
            Log.e("test cloud error",e.toString());
            // Shows the sign-in button again and hides the actions.
            updateUI(null);
        }
    }

    private void updateUI(GoogleSignInAccount account) {
        if (account != null) {
            findViewById(R.id.sign_in_button).setVisibility(View.GONE);
            findViewById(R.id.buttons).setVisibility(View.VISIBLE);
            // Must come before showUpdatedTime, because searchInAppFolder uses the
            // googleDriveService built here.
            authenticate();
            showUpdatedTime();
        }else{
            findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
            findViewById(R.id.buttons).setVisibility(View.GONE);
        }
    }
    private void showUpdatedTime(){
        new Thread(new Runnable() {
            // Stays unchanged if the listing fails or the folder is empty.
            String shownTime = "no cloud backups";
            @Override
            public void run() {
                FileList fileList = searchInAppFolder();
                if(fileList!=null && fileList.getFiles().size()>0) {
                    // Reads the first listed file, the same one updateBackup overwrites; when
                    // modifiedByMeTime is absent it falls back to createdTime.
                    DateTime dt = fileList.getFiles().get(0).getModifiedByMeTime();
                    if(dt==null){
                        dt = fileList.getFiles().get(0).getCreatedTime();
                    }
                    shownTime = getString(R.string.updated) +
                             Time.format(CloudBackupActivity.this, dt.getValue());
                }

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TextView tv = findViewById(R.id.last_update);
                        tv.setText(shownTime);
                    }
                });
            }
        }).start();
    }
    private void authenticate(){
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);

        // The drive.appdata scope limits access to the app's hidden folder; the drive.root.url
        // system property can override the API root and otherwise the default is used.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                this, Collections.singleton("https://www.googleapis.com/auth/drive.appdata"));
        credential.setSelectedAccount(account.getAccount());
        googleDriveService = new Drive.Builder(
                AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
                .setApplicationName("NormalMemo")
                .setRootUrl(System.getProperty("drive.root.url", Drive.DEFAULT_ROOT_URL))
                .build();
    }
    /**
     * Runs doSomething. A recoverable auth error launches its consent intent on the main thread,
     * and any other exception is only printed. doFinally runs in every case.
     */
    private void wrapWithException(Callback prc){
        try {
            prc.doSomething();
        }catch(UserRecoverableAuthIOException ue) {
            Intent intent = ue.getIntent();
            mHandler.post(()->{
                startActivityForResult(intent, RC_SIGN_IN);
            });
        }catch (Exception e){
            e.printStackTrace();
        }finally{
            prc.doFinally();
        }
    }

    private interface Callback{
        void doSomething()throws Exception;
        void doFinally();
    }
    /**
     * When offline, shows a toast and returns before any dialog appears. Otherwise the
     * non-cancelable dialog is shown on the main thread and handed to the worker, which must
     * dismiss it.
     */
    private void wrap(Consumer<ProgressDialog> progressRunnableConsumer){
        if(!mUtil.isConnected(this)) {
                Toast.makeText(this, "connect to the internet", Toast.LENGTH_SHORT).show();
                return;
        }
        ProgressDialog pd = showProgressDialog();
        new Thread(()->{
            progressRunnableConsumer.accept(pd);
        }).start();
    }
    private void createOrUpdate(){
        wrap(progressDialog -> {
            createZippedBackupAndUpload(progressDialog);
            // Starts a separate thread to refresh the shown time after the upload attempt, whether
            // it succeeded or not.
            showUpdatedTime();
        });
    }
    private void restore(){
        wrap(pd->{
            // Runs synchronously on this worker thread, so the existence check below sees the
            // downloaded file; if the download fails, the check alone decides the outcome.
            downloadBackup();
            String msg = pd.getContext().getString(R.string.failed);
            // Only when the zip exists is the backup loaded, this activity finished and
            // MainActivity started; otherwise the toast reports failure.
            if(Backup.getInstance().zippedBackupFileExist(this)) {
                Backup.getInstance().loadCloudBackup(this);
                finish();
                Intent intent=new Intent(CloudBackupActivity.this,MainActivity.class);
                startActivity(intent);
                msg =pd.getContext().getString(R.string.load_backup);
            }
            final String msg2 = msg;
            // The toast and dismiss must run on the main thread.
            mHandler.post(()->{
                Toast.makeText(CloudBackupActivity.this, msg2, Toast.LENGTH_SHORT).show();
                pd.dismiss();
            });
        });
    }
    private ProgressDialog showProgressDialog(){
        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.processing));
        pd.setCancelable(false);
        pd.show();
        return pd;
    }
    private void createZippedBackupAndUpload(ProgressDialog progressDialog){
        String success = Backup.getInstance().createCompressedBackup(this);
        // createCompressedBackup returns a status string, and only "succeeded" continues to the
        // upload; any other value shows failure and closes the dialog.
        if("succeeded".equals(success)){
            updateBackup(progressDialog);
        }else{
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(CloudBackupActivity.this, R.string.failed, Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            });
        }

    }
    private void updateBackup(ProgressDialog progressDialog){
        wrapWithException(new Callback() {
            File result;

            @Override
            public void doSomething()throws Exception{
                FileList fileList = searchInAppFolder();
                // The first file in the app folder is overwritten in place, so repeated backups
                // keep one file; with none, a new one is created. If a call throws, or the list
                // can't be read, result stays null and the toast reports failure.
                if(fileList!=null && fileList.getFiles().size()>0){
                    List<File> l = fileList.getFiles();
                    result = updateFile(l.get(0).getId(), BACKUP_MIME_TYPE,BACKUP_TARGET_PATH);
                }else if(fileList!=null){
                    result = createBackup();
                }
            }

            @Override
            public void doFinally(){
                // Deletes the local files whether the upload succeeded or threw.
                Backup.getInstance().deleteUnzipAndDownloadedCloudFile(CloudBackupActivity.this);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Context context = progressDialog.getContext();
                        // A null result, from an exception or an unreadable listing, shows failed;
                        // otherwise it shows backup created.
                        Toast.makeText(context,
                                result == null ? context.getString(R.string.failed) :
                                                 context.getString(R.string.backup_created),
                                Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                });
            }
        });
    }

    private File createBackup()throws Exception {
        return createFile(BACKUP_MIME_TYPE,BACKUP_FILE_NAME,BACKUP_TARGET_PATH);
    }
    private File createFile(String mime_type, String name, String localPath) throws Exception{

        // Metadata sets the name, creation time and the appDataFolder parent; setFields("id")
        // limits the response to the id, and a non-null return marks success.
        File gfile = new File();
        gfile.setName(name);
        gfile.setCreatedTime(new DateTime(System.currentTimeMillis()));
        gfile.setParents(Collections.singletonList("appDataFolder"));

        java.io.File file = new java.io.File(localPath);
        FileContent mediaContent = new FileContent(mime_type, file);

        return googleDriveService.files().create(gfile, mediaContent)
                .setFields("id")
                .execute();

    }
    private File updateFile(String fileID,String mime_type,  String localPath) throws Exception{
        java.io.File file = new java.io.File(localPath);

        FileContent mediaContent = new FileContent(mime_type, file);

        // Null metadata replaces only the content, so the name and parent stay as they were.
        return googleDriveService.files().update(fileID, null, mediaContent).execute();
    }
    private void downloadBackup(){

        wrapWithException(new Callback() {
            @Override
            public void doSomething() throws Exception {
                FileList fileList = searchInAppFolder();
                if(fileList !=null) {
                    // An empty list makes get(0) throw; wrapWithException catches it, and no file
                    // is downloaded.
                    File file = fileList.getFiles().get(0);
                    java.io.File targetFile = new java.io.File(BACKUP_DOWNLOADED_PATH);
                    downloadFile(targetFile, file.getId());
                }
            }
            @Override
            public void doFinally() {}
        });
    }
    private void downloadFile(java.io.File localFileDir, String fileID) throws Exception{
        // try-with-resources closes the stream even when the download throws; opening it creates
        // or truncates the local file first.
        try (FileOutputStream fOut = new FileOutputStream(localFileDir)) {
            googleDriveService.files().get(fileID).executeMediaAndDownloadTo(fOut);
        }
    }

    /**
     * Reads only the first page of at most 10 files. Any error returns null, which callers treat
     * as a failure.
     */
    private FileList searchInAppFolder() {
        try {
            return googleDriveService.files().list()
                    .setSpaces("appDataFolder")
                    .setFields("nextPageToken, files(id, name,createdTime,modifiedByMeTime)")
                    .setPageSize(10)
                    .execute();
        }catch(Exception e){
            Log.e("test ", e.toString());
            return null;
        }
    }
}
