/*
 * A field-less protocol message whose only content is its type, 13.
 */
package messages;

import protocol.ProtocolMessage;

/**
 * The car sent its information.
 */
public final class CarInfoEvent implements ProtocolMessage {
    @Override
    public int getType() {
        return 13;
    }
}
