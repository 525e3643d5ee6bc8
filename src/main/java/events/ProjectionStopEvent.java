package events;

/**
 * The car acknowledged the projection: the app forces its screen on.
 */
public final class ProjectionStopEvent {
}
