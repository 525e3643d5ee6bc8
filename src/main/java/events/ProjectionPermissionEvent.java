/*
 * Posted when the video channel opens before capture is allowed, as the session test sees after
 * onChannelOpened; both fields are set once.
 */
package events;

import android.content.Intent;

/**
 * Screen capture needs the user's grant: intent opens the system dialog, and granted tells
 * whether a projection was granted before.
 */
public final class ProjectionPermissionEvent {
    public final Intent intent;
    public final boolean granted;

    public ProjectionPermissionEvent(Intent intent, boolean granted) {
        this.intent = intent;
        this.granted = granted;
    }
}
