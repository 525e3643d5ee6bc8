package events;

/**
 * The projection ended: the car answered a bye-bye, or the phone sent one.
 */
public final class ProjectionByeEvent {
}
