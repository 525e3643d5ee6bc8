/*
 * Type-1 message from the protocol carrying one status code; the constructor stores any int,
 * listed or not.
 */
package protocol;

/**
 * The connection's status (1 start, 3 probe start, 4 probe success, 5 stopped, 7 projection refused).
 */
public final class ConnectionStatusEvent implements ProtocolMessage {
    public final int status;

    public ConnectionStatusEvent(int status) {
        this.status = status;
    }

    @Override
    public int getType() {
        return 1;
    }
}
