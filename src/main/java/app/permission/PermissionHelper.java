/*
 * Checks each permission in order and returns false at the first one not granted. An empty list
 * returns true, because the loop never runs.
 */
package app.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.List;

/**
 * Tells whether the app holds every permission of a list.
 */
public final class PermissionHelper {
    public static boolean isGranted(Context context, List<String> permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
