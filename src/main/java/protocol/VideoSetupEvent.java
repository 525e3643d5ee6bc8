/*
 * Type-2 event; the session test sends it with true before the display change and focus that start
 * a video session.
 */
package protocol;

/**
 * Enables or disables the video channel (enabled once screen capture is granted).
 */
public final class VideoSetupEvent implements ProtocolEvent {
    public final boolean enabled;

    public VideoSetupEvent(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int getType() {
        return 2;
    }
}
