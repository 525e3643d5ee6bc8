/*
 * Adapts several callback interfaces onto one object, and kind plus the type held in target decide
 * what each method acts on. The window-insets callback updates an AppBarLayout when kind is 7 and
 * a CoordinatorLayout otherwise, and perform slides a view away for a SwipeDismissBehavior. The
 * video callbacks work on a VideoChannel: discoverVideoConfigCallback fills configs,
 * configCallback picks one by index and sets orientation, videoFocusNotifCallback starts or stops
 * the session on focus changes, and startResponseCallback marks it started. The Bluetooth
 * callbacks work on a BluetoothChannel, storing the discovered address and reporting pairing
 * results. Every method casts target without checking, so an instance must only receive the calls
 * that match the object it was built with.
 */
package app.projection;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.car.autolink.module.protocal.eightthree.project.BluetoothCallbacks;
import com.car.autolink.module.protocal.eightthree.project.VideoSource;
import com.car.autolink.module.protocal.eightthree.project.VideoSourceCallbacks;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.behavior.SwipeDismissBehavior;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import callbacks.SessionCallback;

import events.BluetoothPermissionEvent;
import events.ProjectionStartedEvent;

import helpers.ViewHelper;

import androidx.core.view.WindowInsetsCompat;

import java.util.Objects;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import logging.AppLogger;

import org.greenrobot.eventbus.EventBus;

import protocol.BluetoothDiscoveryEvent;
import protocol.BluetoothPairingEvent;
import protocol.ProtocolRequestEvent;
import protocol.VideoFocusEvent;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;

import widgets.TextViewHelper;

import app.projection.link.BluetoothChannel;
import app.projection.link.VideoChannel;
import app.projection.link.VideoConfigEntry;

public final class ProjectionCallbacks implements BluetoothCallbacks, VideoSourceCallbacks, OnApplyWindowInsetsListener, AccessibilityViewCommand, SessionCallback {
    /**
     * Holds whatever object the current use needs and is cast per method. The int-only constructor
     * leaves it null for any kind but 11.
     */
    public Object target;
    public ProjectionEventDispatcher eventDispatcher;
    /**
     * Read only by onApplyWindowInsets (7 versus any other) and onChannelOpened (4 versus any
     * other). The view constructors fix it at 3 or 2.
     */
    public final int kind;

    public ProjectionCallbacks(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public ProjectionCallbacks(TextView view) {
        this.kind = 3;
        // Stores a TextViewHelper wrapping the view, not the view itself.
        this.target = new TextViewHelper(view);
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        switch (this.kind) {
            case 7:
                AppBarLayout appBar = (AppBarLayout) this.target;
                // Null is stored when the bar does not fit system windows, so toggling that flag
                // alone still counts as a change and triggers a relayout.
                WindowInsetsCompat newInsets = appBar.getFitsSystemWindows() ? insets : null;
                if (!Objects.equals(appBar.lastInsets, newInsets)) {
                    appBar.lastInsets = newInsets;
                    // Drawing stays off unless a status bar foreground is set and the top inset is
                    // positive. For example, a 24 px top inset with a foreground enables drawing,
                    // and a 0 px inset disables it.
                    appBar.setWillNotDraw(!(appBar.statusBarForeground != null && appBar.getTopInset() > 0));
                    appBar.requestLayout();
                }
                return insets;
            default:
                CoordinatorLayout coordLayout = (CoordinatorLayout) this.target;
                boolean drawStatusBarBackground = false;
                if (!Objects.equals(coordLayout.mLastInsets, insets)) {
                    coordLayout.mLastInsets = insets;
                    // The status bar background is drawn only for a positive top inset. The layout
                    // also needs drawing when it has its own background.
                    if (insets.getSystemWindowInsetTop() > 0) {
                        drawStatusBarBackground = true;
                    }
                    coordLayout.mDrawStatusBarBackground = drawStatusBarBackground;
                    coordLayout.setWillNotDraw(!drawStatusBarBackground && coordLayout.getBackground() == null);
                    if (!insets.isConsumed()) {
                        int childCount = coordLayout.getChildCount();
                        int i = 0;
                        while (true) {
                            if (i >= childCount) {
                                break;
                            }
                            View child = coordLayout.getChildAt(i);
                            if (child.getFitsSystemWindows() && ((CoordinatorLayout.LayoutParams) child.getLayoutParams()).behavior != null && insets.isConsumed()) {
                                break;
                            } else {
                                i++;
                            }
                        }
                    }
                    // Layout is requested only when the insets changed; identical insets return
                    // without any work.
                    coordLayout.requestLayout();
                }
                return insets;
        }
    }

    /**
     * Kind 2, with the EditText wrapped in a ViewHelper.
     */
    public ProjectionCallbacks(EditText editText) {
        this.kind = 2;
        this.target = new ViewHelper(editText);
    }

    @Override
    public boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        // When the behaviour refuses the view, nothing moves and false reports the command as not
        // performed.
        boolean canSwipeDismissView = ((SwipeDismissBehavior) this.target).canSwipeDismissView(view);
        if (canSwipeDismissView) {
            boolean isRtl = view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            SwipeDismissBehavior swipeDismissBehavior = (SwipeDismissBehavior) this.target;
            int direction = swipeDismissBehavior.swipeDirection;
            // Moves left when swipeDirection is 0 in a right-to-left layout or 1 in a left-to-right one,
            // otherwise right. For example, a 300 px view moves by -300 or +300.
            ViewCompat.offsetLeftAndRight(view, (direction == 0 && isRtl) || (direction == 1 && !isRtl) ? -view.getWidth() : view.getWidth());
            // After the view moves by its full width, it is also made fully transparent.
            view.setAlpha(0.0f);
        }
        return canSwipeDismissView;
    }

    @Override
    public final int ackCallback(int i, int i2) {
        return 0;
    }

    /**
     * Chooses the video config by index into configs. First choice is an offered id whose
     * entry has type 3; next is the first known type 3 entry. Orientation comes from the chosen
     * entry. Returns 0 in every case.
     */
    @Override
    public final int configCallback(int flag, int unused, int[] ids, int count) {
        // prefer the first offered config of type 3
        int i = 0;
        while (true) {
            VideoChannel channel = (VideoChannel) this.target;
            // The loop ends at the first of a null array, count entries or the array's end, so a
            // count larger than ids cannot overrun it.
            if (ids == null || i >= count || i >= ids.length) {
                break;
            }
            int id = ids[i];
            // Ids outside configs are skipped. Example: with configs of types [1, 3, 3], ids {0,
            // 2} and count 2, id 0 has type 1 and is passed over, while id 2 has type 3 and
            // becomes configIndex.
            if (id >= 0 && id < channel.configs.size()
                    && ((VideoConfigEntry) channel.configs.get(id)).type == 3) {
                channel.configIndex = id;
                break;
            }
            i++;
        }
        // otherwise fall back to the first known config of type 3
        VideoChannel channel2 = (VideoChannel) this.target;
        // The fallback runs only while configIndex is negative. An index chosen by an earlier call
        // is kept when no offered id matches.
        if (channel2.configIndex < 0) {
            for (int i2 = 0; i2 < channel2.configs.size(); i2++) {
                if (((VideoConfigEntry) channel2.configs.get(i2)).type == 3) {
                    channel2.configIndex = i2;
                    break;
                }
            }
        }
        VideoChannel channel3 = (VideoChannel) this.target;
        // With no type 3 entry anywhere and no earlier choice, configIndex stays negative and the
        // call returns below without touching config or the session.
        if (channel3.configIndex >= 0 && channel3.configIndex < channel3.configs.size()) {
            channel3.config = (VideoConfigEntry) channel3.configs.get(channel3.configIndex);
            // Landscape is set only when the config is strictly wider than tall: 1920x1080 gives
            // true, while 1080x1920 or a square 1080x1080 gives false.
            VideoConfigEntry config = ((VideoChannel) this.target).config;
            ((VideoChannel) this.target).landscape = config.width > config.height;
        } else {
            return 0;
        }
        VideoChannel videoChannel = (VideoChannel) this.target;
        // The chosen config affects the session only while focusMode is 1: flag 2 starts it with
        // the new orientation, and any other flag stops it.
        if (videoChannel.configIndex >= 0 && videoChannel.focusMode == 1) {
            if (flag == 2) {
                VideoChannel.startVideoSession(videoChannel, videoChannel.landscape);
            } else {
                videoChannel.stopSession();
            }
        }
        return 0;
    }

    public final synchronized void reset() {
    }

    @Override
    public final int stopResponseCallback() {
        return 0;
    }

    /**
     * A VideoFocusEvent is always forwarded. Everything after that runs only when the value
     * differs from the stored focus.
     */
    @Override
    public final int videoFocusNotifCallback(int focus, boolean polite) {
        VideoFocusEvent videoFocus = new VideoFocusEvent(focus, polite);
        ((VideoChannel) this.target).hub.sendMessage(videoFocus);
        VideoChannel channel = (VideoChannel) this.target;
        if (channel.focusMode == focus) {
            return 0;
        }
        channel.focusMode = focus;
        // On gaining state 1, a session starts only when a config is chosen and setupState is 1.
        // Otherwise a focus request is sent with reason 5 (no config), 4 (setupState 0) or 3
        // (setupState 2).
        if (focus == 1) {
            VideoChannel videoChannel = (VideoChannel) this.target;
            int i = videoChannel.configIndex;
            VideoSource videoSource = videoChannel.source;
            if (i < 0) {
                videoSource.sendVideoFocusRequestNotifi(0, 2, 5);
            } else if (videoChannel.setupState == 0) {
                videoSource.sendVideoFocusRequestNotifi(0, 2, 4);
            } else if (videoChannel.setupState == 2) {
                videoSource.sendVideoFocusRequestNotifi(0, 2, 3);
            } else {
                VideoChannel.startVideoSession(videoChannel, videoChannel.landscape);
            }
        } else if (((VideoChannel) this.target).sessionStarted) {
            ((VideoChannel) this.target).stopSession();
        }
        return 0;
    }

    public ProjectionCallbacks(int kind) {
        this.kind = kind;
        switch (kind) {
            case 11:
                // Kind 11 starts a HandlerThread and keeps a Handler bound to its looper as
                // target, so work posted to it runs on that thread. Other kinds leave target null.
                HandlerThread handlerThread = new HandlerThread("ProjectionFrameRateStats");
                handlerThread.start();
                this.target = new Handler(handlerThread.getLooper());
            default:
        }
    }

    /**
     * Keeps the car's address on the BluetoothChannel, where onChannelOpened and onPairingResponse
     * read it, and always returns true.
     */
    @Override
    public final boolean discoverBluetoothService(String macAddress, int channel) {
        ((BluetoothChannel) this.target).macAddress = macAddress;
        return true;
    }

    @Override
    public final boolean discoverVideoConfigCallback(int type, int density, int width, int height) {
        // Each entry is appended in call order, so its position in configs is the id that
        // configCallback later receives and indexes with.
        VideoConfigEntry videoConfigEntry = new VideoConfigEntry();
        videoConfigEntry.type = type;
        videoConfigEntry.density = density;
        videoConfigEntry.width = width;
        videoConfigEntry.height = height;
        ((VideoChannel) this.target).configs.add(videoConfigEntry);
        // Returns true only for type 3, the one type configCallback will select.
        return videoConfigEntry.type == 3;
    }

    @Override
    public final int displayChangeCallback(int width, int height, boolean isLandscape, int density) {
        // Logs the new display, then overwrites landscape with the car's value, replacing what
        // configCallback derived, and answers with a display-area response.
        AppLogger logger = AppLogger.forTag("l");
        Object[] args = {width, height, isLandscape, density};
        ViewHelper writer = logger.create();
        // only format the message when the debug level is enabled
        if (Log.DEBUG >= writer.settings.minLevel) {
            writer.log(String.format("displayChangeCallback width = %d, height = %d, isLandscape = %b, density = %d", args), Log.DEBUG);
        }
        ((VideoChannel) this.target).landscape = isLandscape;
        ((VideoChannel) this.target).source.sendDisplayAreaChangeResponse();
        return 0;
    }

    @Override
    public final void onAuthenticationData(String header) {
    }

    /**
     * Kind 4 announces the Bluetooth address. Other kinds send setup 3 when setupState is 1,
     * and otherwise request event 4.
     */
    @Override
    public final int onChannelOpened() {
        switch (this.kind) {
            case 4:
                BluetoothChannel channel = (BluetoothChannel) this.target;
                // Sends the address that discoverBluetoothService stored on the channel.
                channel.hub.sendMessage(new BluetoothDiscoveryEvent(channel.macAddress));
                break;
            default:
                VideoChannel channel2 = (VideoChannel) this.target;
                if (channel2.setupState == 1) {
                    channel2.source.sendSetup(3);
                } else {
                    channel2.hub.sendMessage(new ProtocolRequestEvent(4));
                }
        }
        return 0;
    }

    @Override
    public final void onPairingResponse(int result, boolean pairing) {
        // Only result 0 counts as done. The executor that ProjectionEventDispatcher started for
        // pairing retries is stopped and cleared, so a later pairing event can create a fresh one.
        // Any other result only logs a warning and leaves the retries running.
        if (result == 0) {
            BluetoothChannel channel = (BluetoothChannel) this.target;
            ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = channel.executor;
            if (scheduledThreadPoolExecutor != null) {
                scheduledThreadPoolExecutor.shutdownNow();
                channel.executor = null;
            }
            channel.hub.sendMessage(new BluetoothPairingEvent(channel.macAddress, pairing));
            return;
        }
        AppLogger.forTag("ALBluetoothEndpoint").warn("car's bluetooth is busy");
    }

    @Override
    public final void onPhoneBluetoothStatusInquire() {
        // The car asks for the phone's Bluetooth: when it is off, the user is asked to enable it.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            EventBus.getDefault().post(new BluetoothPermissionEvent());
        }
    }

    @Override
    public final int startResponseCallback(boolean isLandscape) {
        VideoChannel channel = (VideoChannel) this.target;
        // The event is posted before sessionStarted is set. videoFocusNotifCallback reads that
        // flag before stopping a session, and ProjectionEventDispatcher clears it on state 4.
        EventBus.getDefault().post(new ProjectionStartedEvent());
        channel.sessionStarted = true;
        return 0;
    }
}
