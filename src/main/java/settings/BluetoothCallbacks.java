/*
 * One mutable field and no constructor, so pairingValue is 0 until someone sets it.
 */
package settings;

/**
 * The Bluetooth channel's settings: pairingValue is the pairing value sent with each pairing request.
 */
public final class BluetoothCallbacks {
    public int pairingValue;
}
