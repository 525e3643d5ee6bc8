// Stand-in for the head unit protocol library's video source callbacks, which no registry serves.
package com.car.autolink.module.protocal.eightthree.project;

public interface VideoSourceCallbacks {
    int onChannelOpened();

    boolean discoverVideoConfigCallback(int type, int density, int width, int height);

    int configCallback(int flag, int unused, int[] ids, int count);

    int videoFocusNotifCallback(int focus, boolean polite);

    int startResponseCallback(boolean isLandscape);

    int stopResponseCallback();

    int ackCallback(int session, int count);

    int displayChangeCallback(int width, int height, boolean isLandscape, int density);
}
