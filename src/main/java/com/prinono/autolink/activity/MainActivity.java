/*
 * Hosts the phone-side projection link, from startup through session setup to teardown. onCreate
 * builds a ConnectionManager with its Bluetooth components and screen capture, then picks the
 * first fragment from the launch intent. When a transport connects, onTransportConnected builds a
 * ConnectionSession and a ProjectionSession, wires them to a Hub backed by two HandlerThreads,
 * starts the receiver and arms a 30-second timeout. EventBus subscribers turn incoming events into
 * actions on the device: overlay windows, the auto-rotate setting, media projection and resolution
 * updates. Disconnect-type events and onDestroy both release the manager under the shared lock, so
 * only one of them releases it.
 */
package com.prinono.autolink.activity;

import app.task.DispatchRunnable;
import app.bluetooth.ViewHelper;
import app.connection.CallbackDispatcher;
import logging.AppLogger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.hardware.usb.UsbAccessory;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.activity.result.ActivityResultLauncher;
import app.common.Hub;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.activity.result.contract.ActivityResultContracts;

import com.car.autolink.module.protocal.eightthree.project.GalReceiver;
import com.prinono.autolink.pro.R;

import androidx.appcompat.app.AppCompatActivity;

import app.receiver.DispatchingReceiver;

import app.connection.Connection;

import androidx.core.view.WindowCompat;

import app.connection.ConnectionManager;
import app.connection.ConnectionSession;
import app.connection.SessionHandler;
import app.connection.TimeoutTask;

import app.bluetooth.BluetoothComponents;
import settings.BluetoothCallbacks;

import events.AutoRotationEvent;
import events.BluetoothPermissionEvent;
import events.ByeByeRequestEvent;
import events.ConfigurationEvent;
import events.DisconnectedEvent;
import events.MediaProjectionEvent;
import events.ProjectionByeEvent;
import events.ProjectionDataEvent;
import events.ProjectionPermissionEvent;
import events.ProjectionStartEvent;
import events.ProjectionStopEvent;
import events.UnrecoverableErrorEvent;

import app.bluetooth.A2dpProfileListener;
import app.bluetooth.InputProfileListener;
import app.bluetooth.ProfileType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import app.crash.CrashHandler;
import app.projection.link.ProjectionSession;

import app.projection.MessageHandlerCallback;
import app.projection.ProjectionCallbacks;
import app.projection.ProjectionEventDispatcher;

import protocol.ConnectionStatusEvent;
import messages.ScreenResolutionMessage;
import protocol.VideoSetupEvent;

import app.projection.link.BluetoothChannel;
import app.projection.link.InputChannel;
import app.projection.link.VendorChannel;
import app.projection.link.VideoChannel;

import app.transport.Transport;
import listeners.TransportListener;

import app.ui.fragment.AboutFragment;
import app.ui.fragment.Navigator;
import app.ui.fragment.PermissionFragment;
import app.ui.fragment.UsbAccessoryFragment;
import app.ui.fragment.WifiP2pFragment;

import tcp.TcpTransport;

import app.capture.ScreenCapture;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity implements TransportListener {
    public static final int DEFAULT_LAUNCH_MODE = 0;
    public UsbAccessory accessory;
    public Connection transportMonitor;
    public Intent serviceIntent;
    public PermissionFragment currentFragment;
    public WifiP2pFragment wifiFragment;
    public UsbAccessoryFragment mainFragment;
    public AboutFragment aboutFragment;
    /**
     * Set to 0 for the USB accessory fragment and 2 for the Wi-Fi P2P fragment. onCreate reads it
     * from the "launch_mode" extra, defaulting to 2, and a USB accessory attach forces it to 0.
     */
    public int launchMode;
    public Transport transport;
    public View overlayView;
    public WindowManager windowManager;
    public ActivityResultLauncher overlayPermissionLauncher;
    public ActivityResultLauncher projectionPermissionLauncher;
    public ActivityResultLauncher forceScreenPermissionLauncher;
    public View forceScreenView;
    /**
     * Copied from the latest ProjectionPermissionEvent just before that event's intent is
     * launched, so it describes the request whose result comes back to the launcher.
     */
    public boolean projectionGranted;
    /**
     * Written by onVideoFocusEvent on the main thread; being volatile, a read from any other
     * thread sees the most recent focus value.
     */
    public volatile int videoFocusState;
    public ConnectionManager connectionManager;
    /**
     * Guards the check-release-null sequence on connectionManager in onTransportDisconnected and
     * onDestroy. The disconnect path can run on whatever thread posted the event, so without the
     * lock both paths could release the same manager.
     */
    public final Object lock = new Object();

    public MainActivity() {
        this.serviceIntent = null;
        this.overlayView = null;
        this.windowManager = null;
        this.screenStateReceiver = new DispatchingReceiver(2, this);
        this.projectionGranted = false;
    }

    /**
     * Registered in onCreate for screen off, screen on and user-present broadcasts, and
     * unregistered in onDestroy.
     */
    public final DispatchingReceiver screenStateReceiver;

    @Override
    public final void onBackPressed() {
        // A fragment implementing Navigator handles back itself by returning to its main view; the
        // task is not moved in that case.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (fragment instanceof Navigator) {
            ((Navigator) fragment).showMainFragment();
            return;
        }
        // Sends the task to the background instead of finishing, so the activity and any live
        // connection keep running.
        this.moveTaskToBack(true);
    }

    /**
     * Builds the whole projection stack for a newly connected transport. It does nothing beyond
     * storing the transport when no manager exists, for example after teardown has already set
     * connectionManager to null.
     */
    public final void onTransportConnected(Transport transport) {
        AppLogger.forTag("MainActivity").debug("Transport connected");
        // Stored before the manager check so that onTransportDisconnected can still close this
        // transport when there is no manager.
        this.transport = transport;
        if (this.connectionManager == null)
            return;
        ConnectionManager manager = this.connectionManager;
        manager.transport = transport;
        ConnectionSession session = new ConnectionSession();
        manager.session = session;
        SessionHandler sessionHandler = new SessionHandler(manager);
        Context context = manager.context;
        BluetoothCallbacks bluetoothSettings = new BluetoothCallbacks();
        int width = manager.width;
        int height = manager.height;
        String deviceName = manager.phoneName;
        // Used when the package lookup below throws; the phone info then reports "0.0.0".
        String versionName = "0.0.0";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
        }
        catch (Exception e) {
            // keep the default version name
        }
        String configName = context.getString(R.string.config_name);
        int orientation = manager.orientation;
        int deviceType = manager.deviceType;
        // Only a transport of type 2 is treated as TcpTransport and yields the peer's IP string.
        // Any other type gives null, and that null is passed on to VideoChannel.
        String hostAddress = (manager.transport.getType() == 2 ? ((TcpTransport) manager.transport).socket.getInetAddress().getHostAddress() : null);


        AppLogger.forTag("AutolinkControl").info("Phone name:"+deviceName);

        AppLogger.forTag("BaseProtocol").debug("Starting...");
        session.handler = sessionHandler;
        ProjectionSession controller = new ProjectionSession();
        session.controller = controller;
        CallbackDispatcher dispatcher = session.dispatcher;
        controller.orientation = orientation;
        // Remaps the manager's device type before handing it to the controller: 1 becomes 2, 2
        // becomes 3, 3 becomes 4, and any other value, such as 0 or 5, becomes 1.
        if (deviceType != 1) {
            if (deviceType != 2) {
                if (deviceType != 3) {
                    deviceType = 1;
                } else {
                    deviceType = 4;
                }
            } else {
                deviceType = 3;
            }
        } else {
            deviceType = 2;
        }
        controller.deviceType = deviceType;
        controller.dispatcher = dispatcher;
        Hub hub = new Hub();
        final ProjectionEventDispatcher controlDispatcher = new ProjectionEventDispatcher(hub);
        final ProjectionEventDispatcher videoDispatcher = new ProjectionEventDispatcher(hub);
        final ProjectionEventDispatcher inputDispatcher = new ProjectionEventDispatcher(hub);

        // Report dispatcher: its handler runs MessageHandlerCallback mode 1 on its own
        // "ReportThread". The thread is started before the Handler is built because getLooper only
        // returns a usable looper once the thread is running.
        final Hub reportMessageDispatcher = new Hub();
        reportMessageDispatcher.d = new MessageHandlerCallback(1, reportMessageDispatcher);
        HandlerThread reportHandlerThread = new HandlerThread("ReportThread");
        reportMessageDispatcher.c = reportHandlerThread;
        reportHandlerThread.start();
        reportMessageDispatcher.a = new Handler(((HandlerThread) reportMessageDispatcher.c).getLooper(), (MessageHandlerCallback) reportMessageDispatcher.d);
        hub.a = reportMessageDispatcher;
        // This callbacks object becomes hub.b and later receives videoDispatcher as its event
        // dispatcher.
        final ProjectionCallbacks projectionCallbacks = new ProjectionCallbacks(0);

        hub.b = projectionCallbacks;

        // External dispatcher: the same pattern as the report dispatcher, but using callback mode
        // 0 on "ExternalThread". Its handler is kept in field b, whereas the report dispatcher
        // keeps its handler in field a.
        final Hub externalMessageDispatcher = new Hub();
        externalMessageDispatcher.d = new MessageHandlerCallback(0, externalMessageDispatcher);
        HandlerThread externalHandlerThread = new HandlerThread("ExternalThread");
        externalMessageDispatcher.c = externalHandlerThread;
        externalHandlerThread.start();
        externalMessageDispatcher.b = new Handler(((HandlerThread) externalMessageDispatcher.c).getLooper(), (MessageHandlerCallback) externalMessageDispatcher.d);
        hub.c = externalMessageDispatcher;


        // Cross-wires the three ProjectionEventDispatchers, all built on the same hub. Video goes
        // to the callbacks, control to the external dispatcher and input to the report dispatcher.
        projectionCallbacks.eventDispatcher = videoDispatcher;
        externalMessageDispatcher.a = controlDispatcher;
        reportMessageDispatcher.b = inputDispatcher;

        controller.hub = hub;

        // Set after controller.hub is assigned, and before the channels below are built
        // from that hub.
        hub.d = new ProjectionCallbacks(5, controller);
        // Each channel takes controller.hub, so hub.d must already be set above before any of them
        // is constructed.
        controller.bluetooth = new BluetoothChannel(bluetoothSettings, hub);
        controller.videoChannel = new VideoChannel(session.policyManager, controller.hub, hostAddress);
        controller.vendorChannel = new VendorChannel(controller.hub);
        controller.inputChannel = new InputChannel();
        String manufacturer = Build.MANUFACTURER+configName;
        String model = Build.MODEL;
        GalReceiver.PhoneInfo phoneInfo = new GalReceiver.PhoneInfo(manufacturer, model, versionName, deviceName,width, height);
        controller.galReceiver = new GalReceiver(phoneInfo, controller.hub, controller.messageListener);
        // This reads back the same controller through the session, so the start calls use the
        // fully wired instance.
        ProjectionSession startedController = session.controller;
        // The status event is sent through the hub before the receiver starts its transport, so it
        // is queued ahead of any traffic from startTransport.
        startedController.hub.sendMessage(new ConnectionStatusEvent(1));
        startedController.galReceiver.startTransport(startedController.dispatcher);
        AppLogger.forTag("BaseProtocol").debug("Start sequence finished.");
        // Armed only after the start sequence; the future is stored on the manager so that its
        // owner can cancel it later.
        manager.timeoutFuture = manager.scheduler.schedule(new TimeoutTask(), 30L, TimeUnit.SECONDS);
    }

    /**
     * Central teardown, reached directly and from the disconnect, bye-bye, error and bye-response
     * events. Each resource is nulled after release, so a second call skips work already done.
     */
    public final void onTransportDisconnected() {
        AppLogger.forTag("MainActivity").debug("Transport disconnected");
        Transport transport = this.transport;
        if (transport != null) {
            transport.close();
            this.transport = null;
        }
        Connection transportMonitor = this.transportMonitor;
        if (transportMonitor != null) {
            transportMonitor.stop();
            this.transportMonitor = null;
        }

        // Same lock and pattern as onDestroy, so the manager is released at most once whichever
        // path runs first.
        synchronized (this.lock) {
            if (this.connectionManager != null) {
                this.connectionManager.release();
                this.connectionManager = null;
            }
        }
        // Guards against calling finish twice when teardown is reached while the activity is
        // already finishing, for example from a second disconnect event.
        if (!isFinishing()) {
            finish();
        }
    }

    public final void showHelpFragment() {
        if (this.aboutFragment == null) {
            this.aboutFragment = new AboutFragment();
        }
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.replace(R.id.fragment, this.aboutFragment, "help");
        transaction.commit();
    }

    /**
     * Id 0 selects the Wi-Fi fragment with mode 2, and id 1 selects the USB fragment with mode 0.
     * Any other id leaves both fields unchanged and re-commits whatever currentFragment already
     * holds.
     */
    public final void showFragment(int fragmentId) {
        if (fragmentId != 0) {
            if (fragmentId == 1) {
                this.currentFragment = this.mainFragment;
                this.launchMode = 0;
            }
        } else {
            this.currentFragment = this.wifiFragment;
            this.launchMode = 2;
        }
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.replace(R.id.fragment, this.currentFragment, null);
        transaction.commit();

    }

    /**
     * The focus is stored before dispatching. Because this subscriber already runs on the main
     * thread, runOnUiThread executes the runnable immediately, before addKeepAliveView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoFocusEvent(ProjectionDataEvent event) {
        this.videoFocusState = event.focus;
        runOnUiThread(new DispatchRunnable(this, 2, event));
        addKeepAliveView();
    }

    /**
     * This subscriber has no thread mode, so EventBus delivers it on the posting thread, which is
     * why teardown relies on the lock.
     */
    @Subscribe
    public void onDisconnectedEvent(DisconnectedEvent disconnectedEvent) {
        AppLogger.forTag("MainActivity").debug("onDisconnectedEvent");
        onTransportDisconnected();
    }

    @Subscribe
    public void onByeByeRequestEvent(ByeByeRequestEvent byeByeRequestEvent) {
        AppLogger.forTag("MainActivity").debug("onByeByeEvent");
        onTransportDisconnected();
    }

    /**
     * Only touches the system setting when it differs from the request. For example, a stored 0
     * with enabled true writes 1, while a stored 1 with enabled true writes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAutoRotationEvent(AutoRotationEvent event) {
        AppLogger.forTag("MainActivity").debug("onAutoRotationEvent");
        if (event == null)
            return;
        try {
            int autoRotate = Settings.System.getInt(getContentResolver(), "accelerometer_rotation", 0);
            int rotate = event.enabled ? 1 : 0;
            if ((autoRotate == 0 && rotate != 0) || (autoRotate == 1 && rotate == 0)) {
                boolean canWrite = true;
                // Below API 23, canWrite stays true and the write is attempted directly. Any
                // failure, including a SecurityException, is caught and logged below.
                if (Build.VERSION.SDK_INT >= 23) {
                    Context applicationContext = getApplicationContext();
                    canWrite = Settings.System.canWrite(applicationContext);
                }
                if (canWrite) {
                    Settings.System.putInt(getContentResolver(), "accelerometer_rotation", rotate);
                }
            }
        } catch (Exception e) {
            AppLogger.forTag("MainActivity").error("Error updating rotation settings", e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLandscapeEvent(ProjectionStopEvent event) {
        AppLogger.forTag("MainActivity").debug("onLandscapeEvent");
        addForceScreenView();
    }

    /**
     * Shows the force-screen view as a window. Without overlay permission on API 25 and above, it
     * instead opens the system overlay settings through forceScreenPermissionLauncher, whose
     * result goes to ActivityResultHandler mode 1, and returns without adding anything.
     */
    public final void addForceScreenView() {
        if (Build.VERSION.SDK_INT >= 25 && !Settings.canDrawOverlays(getApplicationContext())) {
            ActivityResultLauncher permissionLauncher = this.forceScreenPermissionLauncher;
            Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
            intent.setData(Uri.fromParts("package", this.getPackageName(), null));
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            permissionLauncher.launch(intent);
            return;
        }

        WindowManager.LayoutParams layoutParams;
        // The window type follows the system configuration's orientation rather than this
        // activity's: portrait uses TYPE_BASE_APPLICATION and anything else uses TYPE_APPLICATION.
        if (Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_BASE_APPLICATION);
        } else {
            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION);
        }

        if (this.forceScreenView != null && this.windowManager != null) {
            try {
                // The view is removed first because WindowManager refuses to add a view that is
                // already attached. This lets repeated events re-add it with the new params.
                if (this.forceScreenView.isAttachedToWindow())
                    this.windowManager.removeView(this.forceScreenView);
                this.windowManager.addView(this.forceScreenView, layoutParams);
                AppLogger.forTag("MainActivity").debug("mForceScreenView added to window");
            } catch (Exception e) {
                AppLogger.forTag("MainActivity").error("Error adding view in main thread", e);
            }
        } else {
            AppLogger.forTag("MainActivity").warn("mForceScreenView or mWindow is null");
        }
    }

    /**
     * Adds a single overlay view for as long as the activity lives. Without overlay permission on
     * API 23 and above, it opens the settings screen via overlayPermissionLauncher (handler mode
     * 2) and returns.
     */
    public final void addKeepAliveView() {
        if ((Build.VERSION.SDK_INT >= 23) && !Settings.canDrawOverlays(getApplicationContext())) {
            ActivityResultLauncher permissionLauncher = this.overlayPermissionLauncher;
            Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
            intent.setData(Uri.fromParts("package", this.getPackageName(), null));
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            permissionLauncher.launch(intent);
            return;
        }

        // A non-null overlayView means it was already added, so repeated focus events add at most
        // one overlay.
        if (this.overlayView != null || this.windowManager == null)
            return;

        // 1x1 overlay window that keeps the app in the foreground
        WindowManager.LayoutParams windowManagerLayoutParams = new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBX_8888);
        // The TYPE_TOAST passed to the constructor is overwritten here by API level: 26 and above
        // use APPLICATION_OVERLAY, 25 uses PHONE, and anything lower keeps TOAST.
        if (Build.VERSION.SDK_INT >= 26) {
            windowManagerLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT == 25) {
            windowManagerLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            windowManagerLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }

        // The constructor was given 0 by 0; the size is set to 1 by 1 here and pinned to the
        // top-start corner.
        windowManagerLayoutParams.width = 1;
        windowManagerLayoutParams.height = 1;
        windowManagerLayoutParams.gravity = Gravity.TOP | Gravity.START;

        this.overlayView = new View(this);
        this.windowManager.addView(this.overlayView, windowManagerLayoutParams);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProjectionPermissionEvent(ProjectionPermissionEvent projectionPermissionEvent) {
        AppLogger.forTag("MainActivity").debug("onProjectionPermissionEvent");

        if ((projectionPermissionEvent != null) && (projectionPermissionEvent.intent != null)) {
            Intent intent = projectionPermissionEvent.intent;

            // The granted flag is recorded before launching, so the result callback (handler mode
            // 0) can read it. Events with a null intent are ignored entirely.
            this.projectionGranted = projectionPermissionEvent.granted;
            this.projectionPermissionLauncher.launch(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaProjectionEvent(MediaProjectionEvent event) {
        AppLogger.forTag("MainActivity").debug("onMediaProjectionEvent");

        Intent data;
        // Requires a live manager, a non-null event and non-null result data; otherwise nothing
        // happens, including no move to the background.
        if ((this.connectionManager != null) && (event != null) && ((data = event.data) != null)) {
            ScreenCapture capture = this.connectionManager.screenCapture;

            int resultCode = event.resultCode;
            // On RESULT_OK a MediaProjection is created from the result data. A reused grant
            // restarts capture directly, while a fresh grant sends VideoSetupEvent(true) to the
            // hub and posts a ProjectionStartEvent carrying the controller's session state.
            if(resultCode == Activity.RESULT_OK) {
                MediaProjectionManager projectionManager = capture.projectionManager;
                capture.mediaProjection = projectionManager.getMediaProjection(resultCode, data);

                if (event.reuse)
                    capture.startCapture();

                if (!event.reuse) {
                    ConnectionSession session = this.connectionManager.session;
                    if (session != null) {
                        ProjectionSession controller = session.controller;
                        if (controller != null) {
                            controller.hub.sendEvent(new VideoSetupEvent(true));
                            EventBus.getDefault().post(new ProjectionStartEvent(controller.sessionState));
                        }
                    }
                }
            } else {
                // On any other result code, the stored projection is cleared and status 7 is sent,
                // provided a session and controller exist.
                capture.mediaProjection = null;
                ConnectionSession session = this.connectionManager.session;
                if (session != null) {
                    ProjectionSession controller = session.controller;
                    if (controller != null) {
                        controller.hub.sendMessage(new ConnectionStatusEvent(7));
                    }
                }
            }
            // Runs after either branch, so the activity returns to the background once the
            // permission dialog has been handled.
            this.moveTaskToBack(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("MissingPermission")
    public void onBluetoothPermissionEvent(BluetoothPermissionEvent bluetoothPermissionEvent) {
        // The enable request is started as a plain activity with no result callback; a failure to
        // launch it is only logged.
        AppLogger.forTag("MainActivity").debug("onBluetoothPermissionEvent");
        try {
            startActivity(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"));
        } catch (Exception e) {
            AppLogger.forTag("MainActivity").error("Error requesting Bluetooth enable", e);
        }
    }

    @Subscribe
    public void onUnrecoverableErrorEvent(UnrecoverableErrorEvent unrecoverableErrorEvent) {
        AppLogger.forTag("MainActivity").debug("onUnrecoverableErrorEvent");
        onTransportDisconnected();
    }

    @Subscribe
    public void onByeByeResponseEvent(ProjectionByeEvent projectionByeEvent) {
        AppLogger.forTag("MainActivity").debug("onByeByeEvent");
        // The fragment is told about the disconnect before teardown, while currentFragment still
        // refers to it.
        PermissionFragment fragment = this.currentFragment;
        if (fragment != null) {
            fragment.onDisconnected();
        }
        onTransportDisconnected();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConfigurationChanged(ConfigurationEvent configurationEvent) {
        AppLogger.forTag("MainActivity").debug("onConfigurationChanged");
        if (this.connectionManager == null) {
            return;
        }
        // Real metrics are swapped when the event's configuration is landscape. For example, real
        // metrics of 2400x1080 with a landscape configuration give a width of 1080 and a height of
        // 2400, so the stored values are in portrait order whenever the display agrees with the
        // event.
        Configuration config = configurationEvent.config;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) this.connectionManager.context.getSystemService("window")).getDefaultDisplay().getRealMetrics(displayMetrics);

        int width;
        int height;
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = displayMetrics.heightPixels;
            height = displayMetrics.widthPixels;
        } else {
            width = displayMetrics.widthPixels;
            height = displayMetrics.heightPixels;
        }

        ConnectionManager manager = this.connectionManager;
        // The orientation update uses the context's current configuration and display rotation,
        // not the configuration carried by the event.
        Configuration configuration = manager.context.getResources().getConfiguration();
        int rotation = ((WindowManager) manager.context.getSystemService("window")).getDefaultDisplay().getRotation();
        manager.updateOrientation(configuration.orientation, rotation);
        // The size is written and the resolution message is sent under the manager's monitor, so
        // the stored size and the message sent to the hub match.
        synchronized (manager) {
            manager.width = width;
            manager.height = height;
            ConnectionSession session = manager.session;
            if (session != null) {
                ProjectionSession controller = session.controller;
                if (controller != null) {
                    ScreenResolutionMessage videoConfig = new ScreenResolutionMessage(width, height, true);
                    controller.hub.sendEvent(videoConfig);
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Installed before anything else so that failures in the rest of onCreate are covered.
        CrashHandler.install();
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_main);
        // Registering before the setup below means events posted during setup already reach this
        // activity. For the same reason, subscribers null-check connectionManager.
        EventBus.getDefault().register(this);

        UsbAccessory usbAccessory;
        // Launchers must be registered before the activity starts, which is why this happens in
        // onCreate. The second argument (0, 1, 2) selects how ActivityResultHandler treats each
        // result.
        this.projectionPermissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(this, 0));
        this.forceScreenPermissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(this, 1));
        this.overlayPermissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(this, 2));

        // Shared by addForceScreenView and addKeepAliveView; if it is null, both skip adding their
        // views.
        this.windowManager = (WindowManager) getSystemService("window");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        intentFilter.addAction("android.intent.action.SCREEN_ON");
        intentFilter.addAction("android.intent.action.USER_PRESENT");
        registerReceiver(this.screenStateReceiver, intentFilter);

        // Created here so addForceScreenView can attach and re-attach the same instance, and
        // onDestroy can remove it.
        this.forceScreenView = new View(this);
        Context applicationContext = getApplicationContext();

        ConnectionManager connectionManager = new ConnectionManager(applicationContext);

        Context context = getApplicationContext();
        BluetoothComponents bluetoothComponents = new BluetoothComponents();
        bluetoothComponents.adapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothComponents.context = context;

        // The Bluetooth state hub gets its receiver in field d and the context in field a. The
        // profile holder is placed in field b and the callback dispatcher in field c further down.
        Hub bluetoothStateDispatcher = new Hub();
        DispatchingReceiver dispatchingReceiver = new DispatchingReceiver(1, bluetoothStateDispatcher);
        bluetoothStateDispatcher.d = dispatchingReceiver;
        bluetoothStateDispatcher.a = context;

        // Profile listeners are kept in a map keyed by ProfileType; only the A2DP entry is stored
        // in it.
        ViewHelper profiles = new ViewHelper(15, false);
        HashMap profileProxies = new HashMap<>();
        profiles.profileProxies = profileProxies;
        profiles.context = context;

        ProfileType profileType = ProfileType.A2dp;
        A2dpProfileListener a2dpListener = new A2dpProfileListener();
        // getProfileProxy connects asynchronously, so the listener may be stored in the map before
        // its proxy is delivered.
        BluetoothAdapter.getDefaultAdapter().getProfileProxy(context, a2dpListener, BluetoothProfile.A2DP);
        profileProxies.put(profileType, a2dpListener);

        bluetoothStateDispatcher.b = profiles;

        IntentFilter bluetoothFilter = new IntentFilter();
        bluetoothFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        bluetoothFilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        bluetoothFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        bluetoothFilter.addAction("android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED");
        // Registered on the application context rather than on this activity, unlike
        // screenStateReceiver.
        context.registerReceiver(dispatchingReceiver, bluetoothFilter);

        bluetoothComponents.stateDispatcher = bluetoothStateDispatcher;

        InputProfileListener inputProfileListener = new InputProfileListener();
        // A second profile proxy, requested with id 4, is delivered to inputProfileListener. This
        // listener is kept directly on bluetoothComponents instead of in the map.
        BluetoothAdapter.getDefaultAdapter().getProfileProxy(context, inputProfileListener, 4);
        bluetoothComponents.inputProfileListener = inputProfileListener;

        bluetoothStateDispatcher.c = new CallbackDispatcher(23, bluetoothComponents);

        connectionManager.bluetoothComponents = bluetoothComponents;
        connectionManager.screenCapture = new ScreenCapture(getApplicationContext());

        // Published only after the manager is fully assembled, so any earlier event sees a null
        // manager and returns early.
        this.connectionManager = connectionManager;

        Intent intent = getIntent();
        String action = intent.getAction();
        this.launchMode = intent.getIntExtra("launch_mode", 2);

        // A USB accessory attach overrides the extra: the accessory parcel is kept and mode 0 is
        // forced.
        if ("android.hardware.usb.action.USB_ACCESSORY_ATTACHED".equals(action)) {
            usbAccessory = (UsbAccessory) intent.getParcelableExtra("accessory");
            this.accessory = usbAccessory;
            this.launchMode = 0;
        }

        this.mainFragment = new UsbAccessoryFragment();
        WifiP2pFragment wifiP2pFragment = new WifiP2pFragment();
        this.wifiFragment = wifiP2pFragment;

        // Mode 0 falls through to the USB fragment and mode 2 shows the Wi-Fi fragment. Mode 3
        // returns with no fragment committed, and any other value throws a RuntimeException,
        // failing onCreate.
        int mode = this.launchMode;
        if (mode != 0) {
            if (mode != 2) {
                if (mode != 3) {
                    throw new RuntimeException("Unhandled case: " + this.launchMode);
                }
                return;
            } else {
                this.currentFragment = wifiP2pFragment;
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                transaction.replace(R.id.fragment, this.currentFragment, null);
                transaction.commit();
                return;
            }
        }
        this.currentFragment = this.mainFragment;
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.replace(R.id.fragment, this.currentFragment, null);
        transaction.commit();
    }

    @Override
    public final void onDestroy() {
        // Teardown order: unregister from EventBus first so no further events arrive, notify the
        // fragment, release the manager, remove both windows, stop the monitor and service, and
        // finally unregister the screen receiver.
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        if (this.currentFragment != null) {
            this.currentFragment.onDisconnected();
        }

        // Same locked release as onTransportDisconnected; whichever path runs second finds null
        // and skips it.
        synchronized (this.lock) {
            if (this.connectionManager != null) {
                this.connectionManager.release();
                this.connectionManager = null;
            }
        }

        // The view is only removed when it is actually attached, because removing a detached view
        // from WindowManager throws.
        if ((this.forceScreenView != null) && this.forceScreenView.isAttachedToWindow()) {
            WindowManager windowManager = this.windowManager;
            if (windowManager != null) {
                windowManager.removeView(this.forceScreenView);
                this.forceScreenView = null;
            }
        }

        if ((this.overlayView != null) && (this.windowManager != null)) {
            this.windowManager.removeView(this.overlayView);
            this.overlayView = null;
        }

        if (this.transportMonitor != null) {
            this.transportMonitor.stop();
            this.transportMonitor = null;
        }

        if (this.serviceIntent != null) {
            stopService(this.serviceIntent);
            this.serviceIntent = null;
        }
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that case is logged so destruction can complete.
            unregisterReceiver(this.screenStateReceiver);
        } catch (IllegalArgumentException e) {
            AppLogger.forTag("MainActivity").error("Error unregistering receiver", e);
        }
        AppLogger.forTag("MainActivity").debug("onDestroy");
    }


    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        AppLogger.forTag("MainActivity").debug("onNewIntent: " + action);

        // Only USB accessory attach intents are handled; the new accessory replaces the stored
        // one.
        if ("android.hardware.usb.action.USB_ACCESSORY_ATTACHED".equals(action)) {
            this.accessory = (UsbAccessory) intent.getParcelableExtra("accessory");
            // In accessory mode the current fragment starts accessory mode directly. Otherwise,
            // with no transport yet, the screen switches to the USB fragment (mode 0); with a
            // transport already connected, the new intent only sends the task to the background.
            if (this.launchMode == 0) {
                PermissionFragment fragment = this.currentFragment;
                if (fragment != null) {
                    fragment.startAccessoryMode();
                }
            } else if (this.transport == null) {
                showFragment(1);
            } else {
                this.moveTaskToBack(true);
            }
        }
    }

}
