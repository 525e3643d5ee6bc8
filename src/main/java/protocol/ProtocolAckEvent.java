/*
 * Field-less type-11 message; the session test sees it posted onward as a ProjectionStopEvent.
 */
package protocol;

/**
 * The car acknowledged the projection; the app then forces its screen on.
 */
public final class ProtocolAckEvent implements ProtocolMessage {
    @Override
    public int getType() {
        return 11;
    }
}
