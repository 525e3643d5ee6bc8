package events;

/**
 * A video session started.
 */
public final class ProjectionStartedEvent {
}
