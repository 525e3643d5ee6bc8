/*
 * App-side form of a pairing answer: the session test sees a BluetoothPairingEvent or pairing
 * response arrive here with the same address.
 */
package events;

/**
 * The car answered a Bluetooth pairing request for the device at address.
 */
public final class ProjectionStatusEvent {
    public final String address;
    public final boolean paired;

    public ProjectionStatusEvent(String address, boolean paired) {
        this.address = address;
        this.paired = paired;
    }
}
