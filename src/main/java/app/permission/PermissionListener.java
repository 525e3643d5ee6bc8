/*
 * Hub.requestPermissions calls it; a partial grant gives onGranted(false) and then onDenied.
 */
package app.permission;

/**
 * Hears the result of a permission request: onGranted(all) when any permission is granted, with
 * all telling whether every one was, and onDenied when any is refused.
 */
public interface PermissionListener {
    void onGranted(boolean all);

    void onDenied();
}
