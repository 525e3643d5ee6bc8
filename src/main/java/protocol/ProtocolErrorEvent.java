/*
 * Field-less message from the protocol; type 14 is its only content.
 */
package protocol;

/**
 * A protocol error reported to the app.
 */
public final class ProtocolErrorEvent implements ProtocolMessage {
    @Override
    public int getType() {
        return 14;
    }
}
