/*
 * The screen's work runs as a chain of framework callbacks. onCreate asks for the permission
 * through RequestPermissions. The grant callback starts the capture app.
 * onRequestPermissionsResult passes the system's answer back to RequestPermissions.
 * onActivityResult turns the returned picture into a cache entry and closes the screen.
 */
package com.altefen.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.altefen.Interface.OnRequestPermissionsListener;
import com.altefen.services.BitmapCacheService;
import com.altefen.services.RequestPermissions;
import com.altefen.tools.Common;

import java.util.List;

/**
 * Takes one picture with the device's camera app (after the CAMERA permission), keeps it in
 * BitmapCacheService and returns its key as the "cachename" extra.
 */
public class CameraActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request runs only on first creation, so a screen recreated while the camera app is
        // open does not ask again or start a second capture; the pending result still arrives in
        // onActivityResult.
        if (savedInstanceState == null) {
            RequestPermissions.requestRuntimePermission(this, new String[]{Manifest.permission.CAMERA},
                    Common.PERM_REQUEST_CAMERA, new OnRequestPermissionsListener() {
                        @Override
                        public void onGranted() {
                            // No output location is given, so the camera app returns a small
                            // bitmap in the "data" extra, which onActivityResult reads.
                            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Common.CODE_IMAGE_CAPTURE);
                        }

                        @Override
                        public void onDenied(List<String> permissions) {
                            Toast.makeText(CameraActivity.this, "The camera permission is needed to take a picture.", Toast.LENGTH_LONG).show();
                            // Nothing is set as the result before finishing, so the caller
                            // receives RESULT_CANCELED.
                            finish();
                        }
                    });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system's answer to RequestPermissions, which holds the listener given in
        // onCreate.
        RequestPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Common.CODE_IMAGE_CAPTURE && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            Bitmap picture = (Bitmap) data.getExtras().get("data");
            // The key is "mandate_" followed by the current time in milliseconds, e.g.
            // "mandate_1500000000000", so each capture gets its own cache entry.
            String cachename = "mandate_" + System.currentTimeMillis();
            BitmapCacheService.getInstance().saveCacheFile(cachename, picture);
            setResult(RESULT_OK, new Intent().putExtra("cachename", cachename));
        }
        // The screen also closes when the capture was cancelled or returned no extras;
        // RESULT_CANCELED then reaches the caller.
        finish();
    }
}
