package app.bluetooth;

/**
 * Keeps the A2DP profile proxy while it is connected.
 */
public final class A2dpProfileListener extends ProfileListener {
}
