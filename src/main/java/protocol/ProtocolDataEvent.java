/*
 * Type-4 event for the protocol; the session test sends value 7 and sees a pairing request go out
 * carrying 7.
 */
package protocol;

/**
 * A Bluetooth pairing event: value is the pairing value sent with each pairing request.
 */
public final class ProtocolDataEvent implements ProtocolEvent {
    public final int value;

    public ProtocolDataEvent(int value) {
        this.value = value;
    }

    @Override
    public int getType() {
        return 4;
    }
}
