/*
 * chekPermissions stores the caller's result on the shared instance, then either reports success
 * at once or asks the system for the missing permissions under request code 100. The activity must
 * forward its onRequestPermissionsResult here so that the stored result hears pass or forbid. A
 * newer check replaces the stored result, so only the latest caller gets the answer.
 */
package com.seltarix.icm.nczyxy.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/** Asks for the permissions not yet granted and reports to the caller's result. */
public class PermissionsUtils {
    private static final int REQUEST_CODE = 100;
    private static final PermissionsUtils instance = new PermissionsUtils();
    private IPermissionsResult result;

    public interface IPermissionsResult {
        void passPermissons();

        void forbitPermissons();
    }

    public static PermissionsUtils getInstance() {
        return instance;
    }

    public void chekPermissions(Activity activity, String[] permissions, IPermissionsResult result) {
        this.result = result;
        List<String> missing = new ArrayList<>();
        // Below API 23 permissions are granted at install, so nothing is missing and success is
        // reported at once.
        if (Build.VERSION.SDK_INT >= 23) {
            for (String p : permissions) {
                if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            result.passPermissons();
        } else {
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes belong to other callers and are ignored.
        if (requestCode != REQUEST_CODE || result == null) return;
        // An empty result, as when the request is interrupted, counts as a refusal.
        if (grantResults.length == 0) {
            result.forbitPermissons();
            return;
        }
        for (int g : grantResults) {
            if (g != PackageManager.PERMISSION_GRANTED) {
                result.forbitPermissons();
                return;
            }
        }
        result.passPermissons();
    }
}
