/*
 * Checks one Android runtime permission for an activity and reports through a
 * CheckPermissionInterface callback. check() stores the callback in the shared singleton, then
 * either calls onPermissionAllowed at once or asks the system for the permission. The activity
 * must later pass the system's answer to onRequestPermissionsResult, which reads the stored
 * callback again. One instance holds only the latest callback, so a second check started before
 * the first answer arrives replaces it.
 */
package com.valvirel.watasiha.normalmemo.checkPermission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.valvirel.watasiha.normalmemo.R;

public class CheckPermission {
    private static CheckPermission instance;
    private CheckPermissionInterface checkPermissionInterface;
    
    public static CheckPermission getInstance() {
        if(instance == null)
            instance = new CheckPermission();
        return instance;
    }

    private CheckPermission() {
    }

    public void check(Activity activity, CheckPermissionInterface checkPermissionInterface) {
        this.checkPermissionInterface = checkPermissionInterface;
        // On API level JELLY_BEAN or lower the check is skipped and the callback fires directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN
                && ActivityCompat.checkSelfPermission(activity, checkPermissionInterface.getPermission())
                != PackageManager.PERMISSION_GRANTED) {
            requestPermission(activity, checkPermissionInterface.getPermission());
        } else {
            checkPermissionInterface.onPermissionAllowed();
        }
    }

    private void requestPermission(Activity activity, String permission) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, getRequestCode());
        } else {
            showMessagePermissionDenied(activity);
            ActivityCompat.requestPermissions(activity, new String[]{permission}, getRequestCode());
        }
    }

    /**
     * A result whose code doesn't match the current permission's code is ignored. An empty
     * grantResults array counts as a denial.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, int[] grantResults) {
        if (requestCode == getRequestCode()) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkPermissionInterface.onPermissionAllowed();
            } else {
                showMessagePermissionDenied(activity);
            }
        }
    }

    private void showMessagePermissionDenied(Activity activity) {
        Toast.makeText(activity, R.string.message_permission_denied, Toast.LENGTH_SHORT).show();
    }

    /**
     * Derives the request code from the stored callback's permission: read storage gives 1, write
     * storage gives 2, anything else gives 0. check must have run first, or there is no callback
     * to read.
     */
    private int getRequestCode() {
        int x = 0;
        switch (checkPermissionInterface.getPermission()) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                x = 1;
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                x = 2;
                break;
        }
        return x;
    }
}
