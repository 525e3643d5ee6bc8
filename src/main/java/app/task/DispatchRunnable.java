/*
 * For kind 2, event must be a ProjectionDataEvent. Its focus goes to the current fragment when one
 * is shown and is dropped otherwise. Other kinds do nothing.
 */
package app.task;

import com.prinono.autolink.activity.MainActivity;

import events.ProjectionDataEvent;

/**
 * Runs an activity update on the UI thread. Kind 2: a video focus change from the car reaches the
 * current screen's state.
 */
public final class DispatchRunnable implements Runnable {
    public final MainActivity activity;
    public final int kind;
    public final Object event;

    public DispatchRunnable(MainActivity activity, int kind, Object event) {
        this.activity = activity;
        this.kind = kind;
        this.event = event;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 2:
                if (this.activity.currentFragment != null) {
                    this.activity.currentFragment.updateState(((ProjectionDataEvent) this.event).focus);
                }
                break;
            default:
                break;
        }
    }
}
