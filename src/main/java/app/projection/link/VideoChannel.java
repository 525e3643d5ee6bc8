/*
 * Drives the native video source for projection. It starts sessions with the stored config turned
 * to match the screen orientation, stops them, and posts start, stop and config-change events on
 * the default EventBus. sessionStarted and sessionCount track the current session, and stopSession
 * resets both.
 */
package app.projection.link;

import app.common.Hub;
import app.policy.PolicyManager;
import app.projection.ProjectionCallbacks;
import com.car.autolink.module.protocal.eightthree.project.VideoSource;
import events.ProjectionStartedEvent;
import events.VideoConfigChangedEvent;
import events.VideoStoppedEvent;
import java.util.ArrayList;
import logging.AppLogger;
import org.greenrobot.eventbus.EventBus;
import settings.VideoConfig;

public final class VideoChannel implements NativeService {
    public static final int DEFAULT_FOCUS = 0;
    public final PolicyManager policyManager;
    public final Hub hub;
    public final VideoSource source;
    public final ArrayList configs = new ArrayList();
    public boolean sessionStarted = false;
    public int focusMode;
    public int configIndex;
    public int setupState;
    public int sessionCount;
    public VideoConfigEntry config;

    public boolean landscape = false;

    public VideoChannel(PolicyManager policyManager, Hub hub, String hostAddress) {
        this.focusMode = VideoSource.VideoFocusMode.VIDEO_FOCUS_NATIVE;
        // Starts at -1 so the first increment in startVideoSession gives session number 0.
        this.sessionCount = -1;
        this.configIndex = -1;
        this.setupState = 2;
        this.policyManager = policyManager;
        this.hub = hub;
        var callbacks = new ProjectionCallbacks(6, this);

        this.source = new VideoSource(callbacks, true, hostAddress);
    }

    public final void stopSession() {
        // Resetting sessionCount to -1 means the next start numbers its session 0 again.
        this.sessionStarted = false;
        this.sessionCount = -1;
        EventBus.getDefault().post(new VideoStoppedEvent());
        this.source.sendStop();
    }

    @Override
    public final void destroy() {
        // Unlike stopSession, destroy neither posts VideoStoppedEvent nor resets sessionCount.
        this.sessionStarted = false;
        this.source.destroy();
    }

    @Override
    public final boolean create(int id, long receiver) {
        return this.source.create(id, receiver);
    }

    @Override
    public final long getNativeInstance() {
        return this.source.getNativeInstance();
    }

    /**
     * config must be set before this is called. Its width and height are swapped in place when
     * their orientation disagrees with isLandscape, so later sessions inherit the change.
     */
    public static void startVideoSession(VideoChannel channel, boolean isLandscape) {
        if (channel.sessionStarted) {
            channel.stopSession();
        }
        // Restarting an active session goes through stopSession first, so the number here is 0;
        // otherwise it increments from the previous value.
        var sessionNum = ++channel.sessionCount;

        var config = channel.config;

        var videoWidth = config.width;
        var videoHeight = config.height;
        // 宽大于高 && 目前是portrit ; 宽小于高 && 目前是landscape
        if (videoWidth > videoHeight && !isLandscape || videoWidth < videoHeight && isLandscape) {
            config.width = videoHeight;
            config.height = videoWidth;
        }
        videoWidth = config.width;
        videoHeight = config.height;

        var videoConfig = new VideoConfig();
        videoConfig.width = videoWidth;
        videoConfig.height = videoHeight;
        videoConfig.density = config.density;
        videoConfig.frameRate = config.frameRate;
        EventBus.getDefault().post(new VideoConfigChangedEvent(videoConfig));
        AppLogger.forTag("l").debug("startVideoSession: width:" + videoConfig.width + "height:" + videoConfig.height + "isLandscape:" + isLandscape);
        channel.source.sendStart(channel.configIndex, sessionNum, videoConfig.width, videoConfig.height);
        // When the source expects no start response, the session is marked started at once;
        // otherwise sessionStarted is left false here.
        if (!channel.source.isStartResponseMessageExist()) {
            EventBus.getDefault().post(new ProjectionStartedEvent());
            channel.sessionStarted = true;
        }
    }
}
