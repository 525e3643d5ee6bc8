/*
 * Carries only the focus of a VideoFocusEvent; its polite flag is not kept.
 */
package events;

/**
 * The car's video focus changed to focus.
 */
public final class ProjectionDataEvent {
    public final int focus;

    public ProjectionDataEvent(int focus) {
        this.focus = focus;
    }
}
