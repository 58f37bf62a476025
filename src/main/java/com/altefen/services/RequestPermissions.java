/*
 * Wraps Android runtime permission requests using one static request code and one listener shared
 * across all calls. A request method stores both and then asks the system through ActivityCompat.
 * The activity must forward its own result callback to onRequestPermissionsResult, which tells the
 * stored listener either that everything was granted or which permissions were denied. Each new
 * request replaces the previous code and listener, so only the latest caller hears back.
 */
package com.altefen.services;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.altefen.Interface.OnRequestPermissionsListener;

import java.util.ArrayList;
import java.util.List;

public class RequestPermissions {
    public static int PERMISSION_REQUEST_CODE;
    private static OnRequestPermissionsListener mListener;


    public static void requestRuntimePermission(Activity activity, String[] permissions,
                                                int requestCode, OnRequestPermissionsListener listener) {
        // The code is stored even when the activity is null and the method returns early.
        PERMISSION_REQUEST_CODE = requestCode;
        if (activity == null) {
            return;
        }

        mListener = listener;

        // Only ask for the permissions that are not granted yet
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                permissionList.add(permission);
            }
        }

        // An empty list, because everything is already granted or the array was empty, calls
        // onGranted at once with no dialog and no later result.
        if (!permissionList.isEmpty()) {

            ActivityCompat.requestPermissions(activity,
                    permissionList.toArray(new String[permissionList.size()]),
                    PERMISSION_REQUEST_CODE);
        } else {
            mListener.onGranted();
        }
    }

    public static void requestRuntimePermission(Activity activity, String permission,
                                                int requestCode,  OnRequestPermissionsListener listener) {
        PERMISSION_REQUEST_CODE = requestCode;
        if (activity == null) {
            return;
        }

        mListener = listener;

        // There is no prior check, so even a permission that is already granted goes through the
        // system and reports through onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity, new String[] {permission} ,requestCode);


    }

    public static boolean hasPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }


    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                  int[] grantResults) {
        // Results for other codes are ignored, and an empty grantResults array, such as a
        // cancelled dialog, calls neither callback.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0) {
                List<String> deniedPermissions = new ArrayList<>();
                // permissions and grantResults are parallel arrays, so index i pairs each name
                // with its result.
                for (int i = 0; i < grantResults.length; i++) {
                    int grantResult = grantResults[i];
                    String permission = permissions[i];
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(permission);
                    }
                }
                if (deniedPermissions.isEmpty()) {
                    mListener.onGranted();
                } else {
                    mListener.onDenied(deniedPermissions);
                }
            }
        }
    }

}
