package app.bluetooth;

/**
 * Keeps the input device (HID) profile proxy while it is connected.
 */
public final class InputProfileListener extends ProfileListener {
}
