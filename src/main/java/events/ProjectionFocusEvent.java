package events;

/**
 * The video channel waits for video to be enabled: screen capture starts, asking the user's grant
 * when there is none.
 */
public final class ProjectionFocusEvent {
}
