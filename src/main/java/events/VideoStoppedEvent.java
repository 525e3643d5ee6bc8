package events;

/**
 * The video session stopped.
 */
public final class VideoStoppedEvent {
}
