/*
 * Shows a splash screen and leaves it only after four conditions hold: permissions are granted,
 * the branch list has loaded, the NIP settings have loaded, and a 6-second timer has run out. Each
 * path that finishes one of these sets its flag and calls launchInitialActivity. That method acts
 * only once all four flags are true, then opens the slider or the login screen with the branch
 * list as JSON and finishes. Client settings are read from the settings.json asset first, because
 * the NIP decision and the branch URL both read them back from preferences.
 */
package com.altefen.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.altefen.R;
import com.altefen.activity.ui.slider.SliderActivity;
import com.altefen.bean.BranchBean;
import com.altefen.bean.ClientSetting;
import com.altefen.bean.NameValuePair;
import com.altefen.bean.NibssSetting;
import com.altefen.fragment.AltefenPref;
import com.altefen.rest.RestServiceClient;
import com.altefen.services.AltefenService;
import com.altefen.tools.Common;
import com.altefen.tools.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity {
    /**
     * Built in onCreate before either background task starts, since both tasks use it.
     */
    public RestServiceClient restClient = null;
    /**
     * Written on the UI thread in BranchList.onPreExecute, filled in the background, then
     * serialised when the next screen is launched.
     */
    ArrayList<BranchBean> lstBranchBean;
    /**
     * Each of the four flags below only ever goes from false to true, and launchInitialActivity
     * checks all of them together.
     */
    boolean isBranchesLoaded = false;
    boolean isPermissionGranted = false;
    boolean isTimerElapsed=false;
    boolean isNipSettingsLoaded = false;
    private AltefenPref altefenPref;
    Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String version = getVersion();
        altefenPref = new AltefenPref(this);
        initRestClient();
        setContentView(R.layout.activity_splash);
        setVersion(version);
        // Must run before the NIP check below and before BranchList, since both read the client
        // setting this stores in preferences.
        loadClientSettings();

         handler = new Handler();
         // The timer is one of the four gates, so the splash lasts at least 6 seconds even when
         // everything else finishes sooner.
         handler.postDelayed(() -> {
             isTimerElapsed = true;
             Log.i("Handler elapsed: ", "");
             launchInitialActivity();
          }, 6000);
        allPermissions.add(Manifest.permission.READ_PHONE_STATE);
        allPermissions.add(Manifest.permission.CAMERA);
        allPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        allPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Resets the flag so it becomes true only if the NIP settings loaded in this launch enable
        // it.
        altefenPref.setUseNipPIN(false);
        // An empty result means every permission is already granted, so no request is made and the
        // permission gate opens at once.
        ArrayList<String>stillToAsk = findUnAskedPermissions(allPermissions);
        if(stillToAsk.size() > 0) {
            requestPermissions(stillToAsk);
        } else {
            isPermissionGranted = true;
        }
        // load up the NIP Settings
        if(altefenPref.getClientSetting().getUseNIBSSClient()) {
            new LoadNipSettings().execute();
        } else {
            isNipSettingsLoaded = true;
        }
        new BranchList().execute();
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(SplashActivity.this)
                .setMessage(message)
                .setPositiveButton(getString(R.string.label_ok), okListener)
                .setNegativeButton(getString(R.string.cancel_label), cancelListener)
                .create()
                .show();
    }

    /**
     * Despite the name, this returns every wanted permission that is not currently granted, in the
     * list's order, whether or not it was asked before.
     */
    private ArrayList<String> findUnAskedPermissions(ArrayList<String> wanted) {
        ArrayList<String> result = new ArrayList<String>();
        for (String perm : wanted) {
            if (!hasPermission(perm)) {
                result.add(perm);
            }
        }

        return result;
    }

    private ArrayList<String> allPermissions = new ArrayList<>();

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        ArrayList<String> permissionsToRequestAgain = new ArrayList<>();
        // This already holds only the permissions that are not granted, so the loop below keeps
        // the same set.
        ArrayList<String> permissionsToAsk = findUnAskedPermissions(allPermissions);
        switch (requestCode) {
            // The request code passed in requestPermissions(ArrayList).
            case Common.PERM_ALL_PERMISSIONS_RESULT:
                for(String permissionToAsk : permissionsToAsk) {
                    if (!hasPermission(permissionToAsk)) {
                        permissionsToRequestAgain.add(permissionToAsk);
                    }
                }
                // Check for Rationale Option
                if(permissionsToRequestAgain.size() > 0) {
                    // Now ask for permissions that were not granted or permissions were denied.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        // On this path, and in both dialogs below, OK requests the missing
                        // permissions again and Cancel closes the app.
                        showMessageOKCancel("These permissions are mandatory for the application. Please allow access.",
                                (dialog, which) -> requestPermissions(permissionsToRequestAgain),
                                (dialog, which) -> closeApp());
                        return;
                    }

                    // The rationale is checked only for the first missing permission, and the
                    // result decides which dialog text is shown.
                    if (shouldShowRequestPermissionRationale(permissionsToRequestAgain.get(0))) {
                        showMessageOKCancel("These permissions are mandatory for the application. Please allow access.",
                                (dialog, which) -> requestPermissions(permissionsToRequestAgain),
                                (dialog, which) -> closeApp());
                        return;
                    }
                    // No rationale is due once the user denied for good: they may still allow
                    // access in the settings and ask again, or close the app.
                    showMessageOKCancel("These permissions are mandatory for the application. Please allow access in the settings.",
                            (dialog, which) -> requestPermissions(permissionsToRequestAgain),
                            (dialog, which) -> closeApp());
                } else {
                    // permissions granted.
                    isPermissionGranted = true;
                    // The permission gate opens only once nothing is missing. The other gates may
                    // still be closed, so the launch may not happen yet.
                    launchInitialActivity();
                }
                break;

        }

    }

    private void requestPermissions(ArrayList<String> permissionsToAsk) {
        // An empty list makes no request, so no result callback will come.
        if(permissionsToAsk.size() > 0) {
            String[] permissionsArray = permissionsToAsk.toArray(new String[permissionsToAsk.size()]);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The request code must match its case in onRequestPermissionsResult.
                requestPermissions(permissionsArray, Common.PERM_ALL_PERMISSIONS_RESULT);
            } else {
                // Uses the same request code as the other branch, so either path reaches the same
                // case in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, permissionsArray, Common.PERM_ALL_PERMISSIONS_RESULT);
            }
        }
    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void initRestClient() {
        // The user agent template is filled with the app version before the client is built.
        restClient = new RestServiceClient(String.format(Common.USER_AGENT, Utils.getAppVersion(this)));
    }

    /**
     * Fetches the NIBSS settings in the background. Only the key "Use_PIN_On_Mobile_Transfer" with
     * the value TRUE, in any letter case, turns on the NIP PIN. If the fetch fails, settings stays
     * an empty list, the PIN stays off, and the NIP gate still opens.
     */
    private class LoadNipSettings extends AsyncTask<String, Void, Boolean> {
        ArrayList<NibssSetting> settings = new ArrayList<>();
        AltefenService altefenService;
        String errorMessage;

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                settings =  altefenService.GetSettings();
            } catch (Exception e) {
                errorMessage = e.getMessage();
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            // The service is created on the UI thread before doInBackground uses it.
            altefenService = new AltefenService(altefenPref, restClient);
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            for(NibssSetting s : settings) {
                if(s.getSettingsKey().equals("Use_PIN_On_Mobile_Transfer")) {
                    // A value of "true" becomes "TRUE" and matches. Any other value leaves the PIN
                    // off, as it was set in onCreate.
                    if(s.getSettingsValue().toUpperCase().equals("TRUE")) {
                        altefenPref.setUseNipPIN(true);
                    }
                }
            }
            // Opens the NIP gate even when the fetch failed, so an error here never blocks the
            // launch.
            isNipSettingsLoaded = true;
            launchInitialActivity();
        }
    }

    private class BranchList extends AsyncTask<String, Void, Boolean> {
        String errorMessage;

        @Override
        protected Boolean doInBackground(final String... params) {
            try {
                // The session ID is sent with the "Altefen:" prefix.
                String sessionID = "Altefen:" + altefenPref.getSessionID();
                String branchesUrl = altefenPref.getClientSetting().getApiURL() + Common.urlBranchList;
                InputStream details = restClient.getCommonForBranchList(branchesUrl, sessionID);
                String payload = Utils.getAltefenApiPayload(details);
                Gson gson = new Gson();
                // The payload is parsed as a JSON array of name and id pairs, and each pair
                // becomes a BranchBean added after the placeholder.
                ArrayList<NameValuePair> branches = gson.fromJson(payload, new TypeToken<List<NameValuePair>>() {
                }.getType());
                for (NameValuePair nvp : branches) {
                    BranchBean b = new BranchBean();
                    b.setName(nvp.getName());
                    b.setId(nvp.getId());
                    lstBranchBean.add(b);
                }
                // The placeholder always takes one slot, so a size of 1 means the server sent no
                // branches. An empty server list therefore counts as an error.
                if (lstBranchBean == null || lstBranchBean.size() <= 1) {
                    throw new Exception("Branches not found.");
                }

                return true;
            } catch (final Exception e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
                Log.i("Branch List Error", e.getMessage());
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            // The list is rebuilt on each run with a placeholder first, at id -1.
            lstBranchBean = new ArrayList<>();
            BranchBean b = new BranchBean();
            b.setId(-1);
            b.setName("Select Branch");
            lstBranchBean.add(b);
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            // The error dialog cannot be dismissed by back or by tapping outside. Pressing OK
            // still opens the branch gate, so the app goes on with whatever list was built,
            // possibly only the placeholder.
            if(!result) {
                new AlertDialog.Builder(SplashActivity.this)
                        .setTitle(getString(R.string.label_error))
                        .setMessage(errorMessage).setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        isBranchesLoaded = true;
                        launchInitialActivity();
                    }
                }).setCancelable(false).show();
            } else {
                isBranchesLoaded = true;
                launchInitialActivity();
            }
        }
    }

    /**
     * Reads the whole asset into a buffer sized by available(). On an IOException, json stays
     * null, nothing is stored, and preferences keep any earlier client setting.
     */
    private void loadClientSettings() {
        String json = null;
        try {
            InputStream inputStream = getAssets().open("settings.json");
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.i("ClientSettings", ex.getMessage());
        }
        if(json != null) {
            Gson gson = new Gson();
            ClientSetting clientSetting = gson.fromJson(json, ClientSetting.class);
            altefenPref.setClientSetting(clientSetting);
            // These URLs are kept in static fields on Common, so they hold across activities for
            // the life of the process.
            Common.urlMagtipon = clientSetting.getMagtiponURL();
            Common.urlPaystack = clientSetting.getPaystackURL();
        } else {
            Log.i("Info", "loadClientSettings: json: null");
        }
    }

    private void setVersion(String ver) {
        TextView txtVersion = findViewById(R.id.tv_version);
        // The version string is put into the localised "label_version" template.
        txtVersion.setText("" + String.format(getString(R.string.label_version), ver));
    }

    private String getVersion() {
        // Falls back to "1.0" if the package lookup throws, since that exception is swallowed.
        String version = "1.0";
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pi.versionName;
            Log.i("Package Name: ", getPackageName());
        } catch (Exception e) {
        }
        return version;
    }

    private void launchInitialActivity() {
        // Every completion path calls this method. It does nothing until the last of the four
        // gates opens, so whichever path finishes last starts the launch.
        if(isPermissionGranted && isBranchesLoaded && isTimerElapsed && isNipSettingsLoaded) {
            if(altefenPref.getClientSetting().isUseSlider()) {
                Intent i = new Intent(SplashActivity.this, SliderActivity.class);
                // Both targets receive the branch list under the same "branches" extra key.
                i.putExtra("branches", (new Gson()).toJson(lstBranchBean));
                startActivity(i);
            } else {
                Intent i = new Intent(SplashActivity.this, LoginActivity.class);
                i.putExtra("branches", (new Gson()).toJson(lstBranchBean));
                startActivity(i);
            }
            // Finishing the splash means the back button cannot return to it.
            finish();
        }
    }
}
