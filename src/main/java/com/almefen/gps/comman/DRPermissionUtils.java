/*
 * Static helpers that check Android runtime permissions and, if needed, ask for them through
 * ActivityCompat. When the permission is already held, the listener is called at once with the
 * permission and request id. When a request is made, the listener is not called from here; the
 * outcome arrives in the activity's onRequestPermissionsResult under the same request id.
 */
package com.almefen.gps.comman;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.almefen.gps.listeners.PermissionListener;

public class DRPermissionUtils {

    public static void getPermission(Activity activity, String permission, String permissionTitle,
                                     int requestId, PermissionListener listener) {
        if (ContextCompat.checkSelfPermission(activity,
                permission)
                != PackageManager.PERMISSION_GRANTED) {

            // Permission is not granted, request it.
            requestPermission(activity, permission, requestId);
        } else {
            // The listener may be null, in which case an already granted permission leads to no
            // callback at all.
            if (listener != null) {
                listener.onPermissionCallback(permission, requestId);
            }

        }
    }

    /**
     * Checks only indices 0 and 1, so the array needs at least two entries; a shorter one throws
     * ArrayIndexOutOfBoundsException. It requests only when both are denied. If either is granted,
     * the listener receives permissions[0], even when only permissions[1] is held.
     */
    public static void getPermissions(Activity activity, String permissions[], int requestId, PermissionListener listener) {
        int fineLocationPermession = ContextCompat.checkSelfPermission(activity,
                permissions[0]);

        int coarseLocationPermession = ContextCompat.checkSelfPermission(activity,
                permissions[1]);

        if (fineLocationPermession
                != PackageManager.PERMISSION_GRANTED && coarseLocationPermession
                != PackageManager.PERMISSION_GRANTED) {

            // Neither permission is granted, request both.
                requestPermissions(activity, permissions, requestId);
        } else {
            if (listener != null) {
                listener.onPermissionCallback(permissions[0], requestId);
            }

        }
    }

    private static void requestPermission(final Activity activity, final String permission,
                                          final int permissionRequestCode) {
        // Fire off an async request to actually get the permission
        // This will show the standard permission request dialog UI
        ActivityCompat.requestPermissions(activity,
                new String[]{permission},
                permissionRequestCode);
    }

    private static void requestPermissions(final Activity activity, final String permission[],
                                           final int permissionRequestCode) {
        // Fire off an async request to actually get the permission
        // This will show the standard permission request dialog UI
        ActivityCompat.requestPermissions(activity,
                permission,
                permissionRequestCode);
    }

    /**
     * Shows a dialog whose OK button starts the same single-permission request. No negative button
     * is set, so dismissing the dialog any other way requests nothing.
     */
    private static void showExplanation(final Activity activity, String title,
                                       String message,
                                       final String permission,
                                       final int permissionRequestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        requestPermission(activity, permission,
                                permissionRequestCode);
                    }
                });
        // Create the AlertDialog object and show it
        builder.create().show();
    }
}
