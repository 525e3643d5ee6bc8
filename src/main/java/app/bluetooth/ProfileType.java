/*
 * Keys for the profile proxy map; A2DP is the only key.
 */
package app.bluetooth;

/**
 * The Bluetooth profiles whose proxies the app files by type.
 */
public enum ProfileType {
    A2dp
}
