package events;

/**
 * The car asked to end the projection.
 */
public final class ByeByeRequestEvent {
}
