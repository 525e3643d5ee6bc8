/*
 * Type-10 message; the session passes focus on as a ProjectionDataEvent, and polite is stored but
 * not carried into that event.
 */
package protocol;

/**
 * The car's video focus changed: focus 1 projects the phone, 0 does not.
 */
public final class VideoFocusEvent implements ProtocolMessage {
    public final int focus;
    public final boolean polite;

    public VideoFocusEvent(int focus, boolean polite) {
        this.focus = focus;
        this.polite = polite;
    }

    @Override
    public int getType() {
        return 10;
    }
}
