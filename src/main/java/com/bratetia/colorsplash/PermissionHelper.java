package com.bratetia.colorsplash;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Storage permission checks. Each returns true when the permission is already granted; otherwise
 * it requests it with the given code, so the activity resumes the action in
 * onRequestPermissionsResult, and returns false.
 */
public class PermissionHelper {

    /**
     * On API 33 and later, image reads ask for READ_MEDIA_IMAGES instead of the storage read
     * permission.
     */
    static final String READ_PERMISSION = Build.VERSION.SDK_INT >= 33
            ? "android.permission.READ_MEDIA_IMAGES" : Manifest.permission.READ_EXTERNAL_STORAGE;

    public static boolean checkWritePermission(Activity activity, int requestCode) {
        return check(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, requestCode);
    }

    public static boolean checkReadPermission(Context context, int requestCode) {
        // The context must be an Activity; any other Context throws ClassCastException here.
        return check((Activity) context, READ_PERMISSION, requestCode);
    }

    private static boolean check(Activity activity, String permission, int requestCode) {
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The answer arrives later in the activity's onRequestPermissionsResult with this code.
        activity.requestPermissions(new String[]{permission}, requestCode);
        return false;
    }
}
