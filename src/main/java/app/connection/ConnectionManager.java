/*
 * Built for one connection, it reads the real display size and orientation and the device name,
 * then registers itself for configuration callbacks. updateOrientation pushes orientation changes
 * into a running ProjectionSession as a VideoConfigEvent through the hub's external thread.
 * release cancels the start timeout, stops the scheduler, unregisters, ends the session and
 * releases the screen capture and Bluetooth parts, so those two must be set before release.
 */
package app.connection;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import app.projection.link.ProjectionSession;
import app.transport.Transport;
import events.ConfigurationEvent;
import app.bluetooth.BluetoothComponents;
import protocol.VideoConfigEvent;
import app.capture.ScreenCapture;

/**
 * What the activity keeps for one connection to the car: the phone's screen size, name and
 * orientation told to the car, the transport, the projection session, and the parts it releases.
 * While it lives, configuration changes during a session are posted as ConfigurationEvents.
 */
public final class ConnectionManager implements ComponentCallbacks {
    public final Context context;
    public Transport transport;
    public ConnectionSession session;
    public int width;
    public int height;
    public String phoneName;
    /**
     * The screen orientation told to the car.
     */
    public int orientation;
    public int deviceType;
    /**
     * One thread runs scheduled tasks such as the start timeout kept in timeoutFuture.
     */
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Cancelled by SessionHandler when the state reaches 2, and again in release.
     */
    public ScheduledFuture timeoutFuture;
    public BluetoothComponents bluetoothComponents;
    public ScreenCapture screenCapture;

    public ConnectionManager(Context context) {
        this.context = context;
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getRealMetrics(metrics);
        this.orientation = context.getResources().getConfiguration().orientation;
        // The size is kept as in portrait, as the configuration handler keeps it.
        this.width = this.orientation == Configuration.ORIENTATION_LANDSCAPE ? metrics.heightPixels : metrics.widthPixels;
        // For example, landscape real metrics of 2340 by 1080 give a width of 1080 and a height of
        // 2340.
        this.height = this.orientation == Configuration.ORIENTATION_LANDSCAPE ? metrics.widthPixels : metrics.heightPixels;
        String name = Settings.Global.getString(context.getContentResolver(), "device_name");
        // The global device_name setting may be missing, in which case Build.MODEL is the name
        // told to the car.
        this.phoneName = name != null ? name : Build.MODEL;
        // This registration is undone in release; without it, the context would keep calling this
        // object.
        context.registerComponentCallbacks(this);
    }

    /**
     * Keeps the orientation and, during a session, sends it with the rotation to the car.
     */
    public void updateOrientation(int orientation, int rotation) {
        this.orientation = orientation;
        // With no session or no controller, only the local field is updated and nothing is sent.
        ProjectionSession controller = this.session != null ? this.session.controller : null;
        if (controller != null) {
            controller.orientation = orientation;
            controller.rotation = rotation;
            controller.hub.sendEvent(new VideoConfigEvent(orientation, rotation));
        }
    }

    public void release() {
        if (this.timeoutFuture != null) {
            // cancel(false) does not interrupt a timeout task that is already running.
            this.timeoutFuture.cancel(false);
        }
        // shutdownNow also drops any scheduled task that has not run yet.
        this.scheduler.shutdownNow();
        this.context.unregisterComponentCallbacks(this);
        if (this.session != null) {
            this.session.release();
            this.session = null;
        }
        this.screenCapture.release();
        this.bluetoothComponents.release();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        if (this.session != null) {
            // Outside a session, configuration changes are ignored.
            EventBus.getDefault().post(new ConfigurationEvent(configuration));
        }
    }

    @Override
    public void onLowMemory() {
    }
}
