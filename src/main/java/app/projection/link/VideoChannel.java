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

/**
 * Video source plus session state. config must be set before startVideoSession is called.
 */
public final class VideoChannel implements NativeService {
    public static final int DEFAULT_FOCUS = 0;
    public final PolicyManager handler;
    public final Hub context;
    public final VideoSource source;
    public final ArrayList pendingMessages = new ArrayList();
    public boolean sessionStarted = false;
    public int focusMode;
    public int configIndex;
    public int frameRate;
    public int sessionCount;
    public VideoConfigEntry config;

    public boolean stopping = false;

    public VideoChannel(PolicyManager handler, Hub context, String audioMonitorIntent) {
        this.focusMode = VideoSource.VideoFocusMode.VIDEO_FOCUS_NATIVE;
        // -1 means no session yet. The pre-increment in startVideoSession makes the first session
        // number 0.
        this.sessionCount = -1;
        this.configIndex = -1;
        this.frameRate = 2;
        this.handler = handler;
        this.context = context;
        var callbacks = new ProjectionCallbacks(6, this);

        this.source = new VideoSource(callbacks, true, audioMonitorIntent);
    }

    /**
     * Resets sessionCount to -1, so the next session is numbered 0 again. Listeners are notified
     * before the stop is sent.
     */
    public final void stopSession() {
        this.sessionStarted = false;
        this.sessionCount = -1;
        EventBus.getDefault().post(new VideoStoppedEvent());
        this.source.sendStop();
    }

    @Override
    public final void destroy() {
        this.sessionStarted = false;
        this.source.destroy();
    }

    @Override
    public final boolean create(int setup, long weight_scale_threshold) {
        return this.source.create(setup, weight_scale_threshold);
    }

    @Override
    public final long getNativeInstance() {
        return this.source.getNativeInstance();
    }

    public static void startVideoSession(VideoChannel channel, boolean isLandscape) {
        // A running session is stopped first, so its number resets and the new one starts at 0.
        if (channel.sessionStarted) {
            channel.stopSession();
        }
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

        var configEvt = new VideoConfig();
        configEvt.width = videoWidth;
        configEvt.height = videoHeight;
        configEvt.density = config.density;
        configEvt.frameRate = config.frameRate;
        // Listeners get the new size before the start request is sent.
        EventBus.getDefault().post(new VideoConfigChangedEvent(configEvt));
        AppLogger.forTag("l").debug("startVideoSession: width:" + configEvt.width + "height:" + configEvt.height + "isLandscape:" + isLandscape);
        channel.source.sendStart(channel.configIndex, sessionNum, configEvt.width, configEvt.height);
        // If a start response message exists, this method leaves sessionStarted false and posts no
        // started event.
        if (!channel.source.isStartResponseMessageExist()) {
            EventBus.getDefault().post(new ProjectionStartedEvent());
            channel.sessionStarted = true;
        }
    }
}
