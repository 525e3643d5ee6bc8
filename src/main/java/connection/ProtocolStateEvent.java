/*
 * Immutable holder for one state code; the constructor accepts any int, including values outside
 * the four listed.
 */
package connection;

/**
 * The protocol library's state: 1 unrecoverable error, 2 link up, 3 stopped, 4 exit.
 */
public final class ProtocolStateEvent {
    public final int state;

    public ProtocolStateEvent(int state) {
        this.state = state;
    }
}
