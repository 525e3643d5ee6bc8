package app.permission;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.util.List;

/**
 * Tells whether the app holds every permission of a list.
 */
public final class PermissionHelper {
    public static boolean isGranted(Context context, List<String> permissions) {
        for (String permission : permissions) {
            // 0 is PackageManager.PERMISSION_GRANTED.
            if (ContextCompat.checkSelfPermission(context, permission) != 0) {
                return false;
            }
        }
        return true;
    }
}
