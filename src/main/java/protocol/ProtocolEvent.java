/*
 * Numbered apart from ProtocolMessage: types 1 and 11 are used on both sides.
 */
package protocol;

/**
 * An event from the app to the protocol, handled on the external thread by its type.
 */
public interface ProtocolEvent {
    int getType();
}
