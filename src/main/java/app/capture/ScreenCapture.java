/*
 * Turns EventBus events into screen mirroring. Projection start, started, focus and resume events
 * all call startCapture, a video stop event calls stopCapture, and a config change is kept for the
 * next capture. While no MediaProjection is held, startCapture only posts a
 * ProjectionPermissionEvent. Otherwise it replaces any current virtual display with a new
 * auto-mirror display sized from the kept VideoConfig or the phone's metrics. The constructor
 * registers with the EventBus, so release must be called to unregister, drop the display and stop
 * the projection.
 */
package app.capture;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import events.ProjectionFocusEvent;
import events.ProjectionPermissionEvent;
import events.ProjectionStartEvent;
import events.ProjectionResumeEvent;
import events.ProjectionStartedEvent;
import events.VideoConfigChangedEvent;
import events.VideoStoppedEvent;
import settings.VideoConfig;

/**
 * Captures the phone's screen for the car through the MediaProjection the user grants, in the size
 * of the car's video session. Without a projection, a capture asks for the user's grant. The
 * encoder that would take the captured frames is not part of the app here: the virtual display
 * is created without a surface.
 */
public final class ScreenCapture {
    public final Context context;
    public final MediaProjectionManager projectionManager;
    public MediaProjection mediaProjection;
    public VirtualDisplay virtualDisplay;
    public VideoConfig config;
    /**
     * Whether a projection was granted before, so that a new grant is a reuse.
     */
    public boolean granted;
    /**
     * Forgets a projection that the system stopped.
     */
    public final MediaProjection.Callback callback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            // Clearing the field means the next startCapture asks for a grant again instead of
            // using a stopped projection.
            ScreenCapture.this.mediaProjection = null;
        }
    };

    public ScreenCapture(Context context) {
        this.context = context;
        this.projectionManager = (MediaProjectionManager) context.getSystemService("media_projection");
        EventBus.getDefault().register(this);
    }

    /**
     * Starts mirroring into a virtual display, or asks for the user's grant when there is no
     * projection.
     */
    public void startCapture() {
        if (this.mediaProjection == null) {
            EventBus.getDefault().post(new ProjectionPermissionEvent(this.projectionManager.createScreenCaptureIntent(), this.granted));
            return;
        }
        // From here on, any later permission request carries true, marking it as a repeat grant.
        this.granted = true;
        // Releases the previous display first, so repeated start, focus or resume events never
        // leave two displays alive.
        stopCapture();
        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
        int width = this.config != null ? this.config.width : metrics.widthPixels;
        int height = this.config != null ? this.config.height : metrics.heightPixels;
        // A config whose density is 0 or less falls back to the phone's densityDpi while still
        // using the config's width and height. With no config at all, the phone's own metrics give
        // all three values, for example 1080 by 2340 at 440 dpi.
        int density = this.config != null && this.config.density > 0 ? this.config.density : metrics.densityDpi;
        // A projection needs a callback before it creates a display (API 34).
        this.mediaProjection.registerCallback(this.callback, new Handler(Looper.getMainLooper()));
        // The auto-mirror flag makes the display show the phone's default screen, and the null
        // surface means the frames are rendered nowhere.
        this.virtualDisplay = this.mediaProjection.createVirtualDisplay("ScreenCapture", width, height, density, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, null, null, null);
    }

    public void stopCapture() {
        if (this.virtualDisplay != null) {
            this.virtualDisplay.release();
            this.virtualDisplay = null;
        }
    }

    public void release() {
        // Unregisters first so that no event arriving during release can start a new capture.
        EventBus.getDefault().unregister(this);
        stopCapture();
        if (this.mediaProjection != null) {
            // Stops the projection itself, which the system reports to the callback's onStop; the
            // field is cleared here as well.
            this.mediaProjection.stop();
            this.mediaProjection = null;
        }
    }

    @Subscribe
    public void onVideoConfigChanged(VideoConfigChangedEvent event) {
        this.config = event.config;
    }

    @Subscribe
    public void onProjectionStarted(ProjectionStartedEvent event) {
        startCapture();
    }

    @Subscribe
    public void onProjectionStart(ProjectionStartEvent event) {
        startCapture();
    }

    @Subscribe
    public void onVideoStopped(VideoStoppedEvent event) {
        stopCapture();
    }

    @Subscribe
    public void onProjectionFocus(ProjectionFocusEvent event) {
        startCapture();
    }

    @Subscribe
    public void onProjectionResume(ProjectionResumeEvent event) {
        startCapture();
    }
}
