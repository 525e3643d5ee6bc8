/*
 * Type-3 event for the protocol; orientation and rotation are stored as given, with no range check
 * on either.
 */
package protocol;

/**
 * The phone's screen orientation and rotation, for the car.
 */
public final class VideoConfigEvent implements ProtocolEvent {
    public final int orientation;
    public final int rotation;

    public VideoConfigEvent(int orientation, int rotation) {
        this.orientation = orientation;
        this.rotation = rotation;
    }

    @Override
    public int getType() {
        return 3;
    }
}
