package events;

/**
 * The protocol session exited and its services were destroyed.
 */
public final class ProjectionErrorEvent {
}
