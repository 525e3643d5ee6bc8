package androidx.emoji2.text;

import android.os.Handler;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.Map;

import app.permission.PermissionListener;
import protocol.ProtocolEvent;
import protocol.ProtocolMessage;

/**
 * The app's own holder of four parts, a to d (its package is the shrinking build's choice). It
 * serves as the projection's message hub (a: the report thread's holder, whose a is its Handler;
 * c: the external thread's holder, whose b is its Handler), as the Bluetooth state dispatcher, and
 * as a permission requester (a: the activity, b: the permissions to request).
 */
public final class w_2 {
    public Object a;
    public Object b;
    public Object c;
    public Object d;

    public w_2() {
    }

    public w_2(Object activity) {
        this.a = activity;
    }

    /**
     * Hands a protocol message (what 1) to the report thread.
     */
    public void sendMessage(ProtocolMessage message) {
        ((Handler) ((w_2) this.a).a).obtainMessage(1, message).sendToTarget();
    }

    /**
     * Hands a protocol event (what 2) to the external thread.
     */
    public void sendEvent(ProtocolEvent event) {
        ((Handler) ((w_2) this.c).b).obtainMessage(2, event).sendToTarget();
    }

    /**
     * Sets the permissions that n requests.
     */
    public void m(String[] permissions) {
        this.b = permissions;
    }

    /**
     * Requests the permissions set by m. The listener hears onGranted(true) when all are granted;
     * otherwise onGranted(false) for a partial grant, then onDenied.
     */
    public void n(PermissionListener listener) {
        ComponentActivity activity = (ComponentActivity) this.a;
        ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register("permissions",
                new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                    launcher[0].unregister();
                    if (!result.isEmpty() && !result.containsValue(false)) {
                        listener.onGranted(true);
                        return;
                    }
                    if (result.containsValue(true)) {
                        listener.onGranted(false);
                    }
                    listener.onDenied();
                });
        launcher[0].launch((String[]) this.b);
    }
}
