/*
 * Built from the car's auto-rotation request and posted to subscribers; enabled is fixed at
 * construction.
 */
package events;

/**
 * The car asks for the phone's auto-rotation to be enabled or disabled.
 */
public final class AutoRotationEvent {
    public final boolean enabled;

    public AutoRotationEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
