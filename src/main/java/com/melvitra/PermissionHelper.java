/*
 * Checks a set of runtime permissions for an activity. It collects the ones not yet granted,
 * requests them together and reports a single granted or denied result through a callback.
 * checkPermissions fills pendingPermissions and stores the callback. onRequestPermissionsResult
 * then updates that same list and calls notifyResult, so a check must come before any result is
 * handled.
 */
package com.melvitra;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

@SuppressLint("Registered")
public class PermissionHelper extends AppCompatActivity {
    private AppCompatActivity activity;
    private ArrayList<PermissionState> pendingPermissions;
    private PermissionCallback callback;
    private String[] requestedPermissions;

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    public PermissionHelper(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void checkPermissions(String[] permissions,
                                 PermissionCallback callback) {
        this.callback = callback;
        // The list is rebuilt on every check, so results are only compared against the most recent
        // request.
        pendingPermissions = new ArrayList<PermissionState>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < permissions.length; i++) {
                PermissionState ps = new PermissionState();
                // Permissions that are already granted are not added to the list, so only missing
                // ones are requested.
                if (ContextCompat.checkSelfPermission(activity,
                        permissions[i]) == PackageManager.PERMISSION_GRANTED) {
                    ps.granted = true;
                } else {
                    ps.granted = false;
                    ps.permission = permissions[i];
                    pendingPermissions.add(ps);
                }
            }
            if (pendingPermissions.size() > 0) {
                requestedPermissions = new String[pendingPermissions.size()];
                for (int i = 0; i < pendingPermissions.size(); i++) {
                    requestedPermissions[i] = pendingPermissions.get(i).permission;
                }
                // All missing permissions are sent in one request with request code 10.
                activity.requestPermissions( requestedPermissions, 10);
            } else {
                callback.onGranted();
            }
        } else {
            // Below Marshmallow, permissions need no runtime grant, so success is reported at
            // once.
            if (callback != null) callback.onGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Each returned permission is matched by name against the pending list, and its grant
        // result is recorded.
        for (int i = 0; i < permissions.length; i++) {
            updatePermissionState(permissions[i], grantResults[i]);
        }
        notifyResult();
    }

    /**
     * Reports onGranted only when every pending entry is granted; a single refusal gives onDenied.
     */
    private void notifyResult() {
        boolean allGranted = true;
        for (int i = 0; i < pendingPermissions.size(); i++) {
            if (pendingPermissions.get(i).granted == false) {
                allGranted = false;
            }
        }
        if (allGranted) {
            if (callback != null) {
                callback.onGranted();
            }
        } else {
            if (callback != null) {
                callback.onDenied();
            }
        }

    }

    /**
     * Stops at the first entry with the same name, so a duplicate name in the request only updates
     * its first entry.
     */
    private void updatePermissionState(String permission, int grantResult) {
        for (int i = 0; i < pendingPermissions.size(); i++) {
            if (pendingPermissions.get(i).permission.equals(permission)) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    pendingPermissions.get(i).granted = true;
                } else {
                    pendingPermissions.get(i).granted = false;
                }
                break;
            }
        }

    }

    /**
     * Holds one requested permission name and whether it is granted; only entries with a name are
     * put in the pending list.
     */
    public class PermissionState {
        String permission;
        boolean granted;
    }


}
