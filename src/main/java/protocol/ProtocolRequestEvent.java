/*
 * Type-17 message; the session test sends request 4 and sees a ProjectionFocusEvent, which carries
 * no request code.
 */
package protocol;

/**
 * The video channel opened before video was enabled: the app is asked to start screen capture,
 * which first asks the user's grant. request is the channel's request code.
 */
public final class ProtocolRequestEvent implements ProtocolMessage {
    public final int request;

    public ProtocolRequestEvent(int request) {
        this.request = request;
    }

    @Override
    public int getType() {
        return 17;
    }
}
