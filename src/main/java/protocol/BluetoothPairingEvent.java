/*
 * Type-2 message from the protocol; the session reposts it to subscribers as a
 * ProjectionStatusEvent with the same address.
 */
package protocol;

/**
 * The car answered a pairing request for the device at address.
 */
public final class BluetoothPairingEvent implements ProtocolMessage {
    public final String address;
    public final boolean paired;

    public BluetoothPairingEvent(String address, boolean paired) {
        this.address = address;
        this.paired = paired;
    }

    @Override
    public int getType() {
        return 2;
    }
}
