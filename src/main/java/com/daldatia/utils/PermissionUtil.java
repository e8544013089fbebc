/*
 * requestPermission gathers the entries of PERMISSIONS that are not yet granted and asks for all
 * of them in one system request. It asks nothing when every one is already granted. The two check
 * methods test the camera and the microphone on their own, through the same granted helper.
 */
package com.daldatia.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/** Runtime permissions the classroom needs: camera, microphone, storage (photos, updates) and phone state (calls). */
public class PermissionUtil {
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    /** Asks for those not granted yet. */
    public static void requestPermission(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (!granted(activity, permission)) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            // The answer comes to the activity's onRequestPermissionsResult with request code 1;
            // when nothing is missing, no request is made and no answer comes.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 1);
        }
    }

    public static boolean checkCameraPermission(Context context) {
        return granted(context, Manifest.permission.CAMERA);
    }

    public static boolean checkRecordAudioPermission(Context context) {
        return granted(context, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Anything other than PERMISSION_GRANTED, including denied, counts as not granted.
     */
    private static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
