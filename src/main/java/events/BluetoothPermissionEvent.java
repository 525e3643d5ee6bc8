package events;

/**
 * Bluetooth is off while the car needs it: the activity asks the user to enable it.
 */
public final class BluetoothPermissionEvent {
}
