/*
 * Type-1 event for the protocol; mode and reason are stored unchecked in final fields.
 */
package protocol;

/**
 * Asks the car for video focus mode, giving reason.
 */
public final class VideoFocusRequestEvent implements ProtocolEvent {
    public final int mode;
    public final int reason;

    public VideoFocusRequestEvent(int mode, int reason) {
        this.mode = mode;
        this.reason = reason;
    }

    @Override
    public int getType() {
        return 1;
    }
}
