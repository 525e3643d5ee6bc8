/*
 * Immutable event holding one session state number, taken when video is enabled after the first
 * grant.
 */
package events;

/**
 * Video is enabled after a first screen-capture grant; sessionState is the session's state then.
 */
public final class ProjectionStartEvent {
    public final int sessionState;

    public ProjectionStartEvent(int sessionState) {
        this.sessionState = sessionState;
    }
}
