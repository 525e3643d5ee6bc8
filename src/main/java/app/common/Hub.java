/*
 * A four-slot holder whose slots mean different things depending on the role it plays. sendMessage
 * and sendEvent reach into the nested Hubs in a and c and post to their Handlers with what codes 1
 * and 2, so those Handlers must exist before either is called. requestPermissions needs a
 * ComponentActivity in a and an array set by setPermissions in b. It registers a one-shot
 * launcher, launches it, and reports to the listener from the result callback.
 */
package app.common;

import android.os.Handler;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.Map;

import app.permission.PermissionListener;
import protocol.ProtocolEvent;
import protocol.ProtocolMessage;

/**
 * The app's own holder of four parts, a to d. It serves as the projection's message hub (a: the
 * report thread's holder, whose a is its Handler; c: the external thread's holder, whose b is its
 * Handler), as the two handler-thread hubs, as the Bluetooth state dispatcher, and as a permission
 * requester (a: the activity, b: the permissions to request).
 */
public final class Hub {
    public Object a;
    public Object b;
    public Object c;
    public Object d;

    public Hub() {
    }

    /**
     * Used for the permission requester role, where a must be a ComponentActivity.
     */
    public Hub(Object activity) {
        this.a = activity;
    }

    /**
     * Hands a protocol message (what 1) to the report thread.
     */
    public void sendMessage(ProtocolMessage message) {
        ((Handler) ((Hub) this.a).a).obtainMessage(1, message).sendToTarget();
    }

    /**
     * Hands a protocol event (what 2) to the external thread.
     */
    public void sendEvent(ProtocolEvent event) {
        ((Handler) ((Hub) this.c).b).obtainMessage(2, event).sendToTarget();
    }

    /**
     * Sets the permissions that requestPermissions requests.
     */
    public void setPermissions(String[] permissions) {
        // Must be called before requestPermissions, because the launch casts b to the array.
        this.b = permissions;
    }

    /**
     * Requests the permissions set by setPermissions. The listener hears onGranted(true) when all
     * are granted; otherwise onGranted(false) for a partial grant, then onDenied.
     */
    public void requestPermissions(PermissionListener listener) {
        ComponentActivity activity = (ComponentActivity) this.a;
        // A one-element array lets the result lambda refer to the launcher that is only assigned
        // after the lambda is built.
        ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register("permissions",
                new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                    // Unregisters on the first result so the registry key "permissions" is free
                    // for the next request.
                    launcher[0].unregister();
                    // An empty result counts as no grant and reaches only onDenied. For example,
                    // {CAMERA: true, LOCATION: false} gives onGranted(false) and then onDenied.
                    if (!result.isEmpty() && !result.containsValue(false)) {
                        listener.onGranted(true);
                        return;
                    }
                    if (result.containsValue(true)) {
                        listener.onGranted(false);
                    }
                    listener.onDenied();
                });
        // Launches the permission request with the array set by setPermissions.
        launcher[0].launch((String[]) this.b);
    }
}
