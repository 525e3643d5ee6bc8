// Stand-in for the head unit protocol library's video source, which no registry serves: it keeps its
// callbacks for a caller in the car's role and records the app's calls in order.
package com.car.autolink.module.protocal.eightthree.project;

public class VideoSource extends NativeEndpoint {
    public final VideoSourceCallbacks callbacks;
    public final boolean flag;
    public final String remoteHost;
    /** Car role: whether the car answers a start with a start response. */
    public boolean startResponse;

    public VideoSource(VideoSourceCallbacks callbacks, boolean flag, String remoteHost) {
        this.callbacks = callbacks;
        this.flag = flag;
        this.remoteHost = remoteHost;
    }

    public void sendSetup(int type) {
        record("sendSetup " + type);
    }

    public void sendStart(int configIndex, int session, int width, int height) {
        record("sendStart " + configIndex + " " + session + " " + width + " " + height);
    }

    public void sendStop() {
        record("sendStop");
    }

    public void sendVideoFocusRequestNotifi(int channel, int mode, int reason) {
        record("sendVideoFocusRequestNotifi " + channel + " " + mode + " " + reason);
    }

    public void sendDisplayAreaChangeResponse() {
        record("sendDisplayAreaChangeResponse");
    }

    public boolean isStartResponseMessageExist() {
        return startResponse;
    }

    /** Video focus modes: 1 projects the phone, NATIVE shows the car's own screen. */
    public static class VideoFocusMode {
        public static final int VIDEO_FOCUS_NATIVE = 2;
    }
}
