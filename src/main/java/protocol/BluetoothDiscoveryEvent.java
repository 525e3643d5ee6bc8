/*
 * Type-16 message from the protocol; the session test sees its address stored as the session's
 * macAddress.
 */
package protocol;

/**
 * The Bluetooth address the car's service discovery named.
 */
public final class BluetoothDiscoveryEvent implements ProtocolMessage {
    public final String address;

    public BluetoothDiscoveryEvent(String address) {
        this.address = address;
    }

    @Override
    public int getType() {
        return 16;
    }
}
