/*
 * Type-11 event for the protocol; the three values are fixed at construction and not checked, so
 * width, height and landscape need not agree with each other.
 */
package messages;

import protocol.ProtocolEvent;

/**
 * The phone's screen size and whether it is landscape, for the car.
 */
public final class ScreenResolutionMessage implements ProtocolEvent {
    public final int width;
    public final int height;
    public final boolean landscape;

    public ScreenResolutionMessage(int width, int height, boolean landscape) {
        this.width = width;
        this.height = height;
        this.landscape = landscape;
    }

    @Override
    public int getType() {
        return 11;
    }
}
