/*
 * Type-9 event for the protocol; values is a final reference to the caller's array, and index
 * stays mutable with no bounds check against values.length.
 */
package messages;

import protocol.ProtocolEvent;

/**
 * A read request for the car: values to read, and index of the next one.
 */
public final class ReadRequestMessage implements ProtocolEvent {
    public final int[] values;
    public int index;

    public ReadRequestMessage(int[] values, int index) {
        this.values = values;
        this.index = index;
    }

    @Override
    public int getType() {
        return 9;
    }
}
