/*
 * getType is the only method, so a lambda returning an int serves as a message, as the session
 * test does.
 */
package protocol;

/**
 * A message from the protocol to the app, handled on the report thread by its type.
 */
public interface ProtocolMessage {
    int getType();
}
