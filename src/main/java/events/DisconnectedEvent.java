package events;

/**
 * The link to the car is gone.
 */
public final class DisconnectedEvent {
}
