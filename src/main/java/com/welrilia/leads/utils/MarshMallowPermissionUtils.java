/*
 * Checks and requests the camera and external-storage-write permissions on behalf of one activity.
 * Checks read the current grant state. Requests hand the system one permission each under its own
 * request code, which the activity's permission-result callback receives to tell the two answers
 * apart.
 */
package com.welrilia.leads.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions, asked for since Android 6 (Marshmallow). A request only shows the system
 * dialog; nothing here waits for the answer.
 */
public class MarshMallowPermissionUtils {

    /**
     * The two codes must differ so the activity can tell which request a result answers.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1;
    private static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 2;

    private Activity mActivity;

    public MarshMallowPermissionUtils(Activity activity) {
        this.mActivity = activity;
    }

    public boolean checkPermissionForCamera() {
        return isGranted(Manifest.permission.CAMERA);
    }

    public boolean checkPermissionForExternalStorage() {
        return isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void requestPermissionForCamera() {
        ActivityCompat.requestPermissions(mActivity,
                new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
    }

    public void requestPermissionForExternalStorage() {
        ActivityCompat.requestPermissions(mActivity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
    }

    /**
     * ContextCompat also works below API 23, where a permission declared in the manifest reports
     * as granted.
     */
    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(mActivity, permission)
                == PackageManager.PERMISSION_GRANTED;
    }
}
