/*
 * Tests MainActivity's lifecycle and event handling, from the screen each launch mode shows and
 * accessory-attach intents through overlays, screen-capture permission, rotation settings, car
 * notifications, teardown on disconnect events and Bluetooth proxies. Activities are built through
 * start so tearDown can destroy any left alive. connect joins a loopback socket pair and hands one
 * end to onTransportConnected, giving a ProjectionSession whose calls toward the car are recorded
 * in galReceiver.sent. idle runs posted work on the session's two handler threads and the main
 * looper.
 */
package com.prinono.autolink.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.hardware.display.VirtualDisplay;
import android.hardware.usb.UsbAccessory;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Binder;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import app.common.Hub;
import androidx.fragment.app.Fragment;

import com.car.autolink.module.protocal.eightthree.project.GalReceiver;
import com.prinono.autolink.pro.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import app.connection.Connection;
import app.projection.link.ProjectionSession;
import app.ui.fragment.AboutFragment;
import app.ui.fragment.UsbAccessoryFragment;
import app.ui.WifiP2pShadow;
import app.ui.fragment.WifiP2pFragment;
import events.AutoRotationEvent;
import events.ByeByeRequestEvent;
import events.DisconnectedEvent;
import events.ProjectionByeEvent;
import events.ProjectionDataEvent;
import events.ProjectionPermissionEvent;
import events.ProjectionStopEvent;
import events.UnrecoverableErrorEvent;
import tcp.TcpTransport;
import app.capture.ScreenCapture;

@RunWith(RobolectricTestRunner.class)

public class MainActivityTest {
    private static final UsbAccessory ACCESSORY = new UsbAccessory("Car", "Head unit", "Car head unit", "1.0", null, "0001");
    /**
     * Every controller built here, so tearDown can destroy each one, which also releases its
     * receivers and EventBus registration.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();
    private ServerSocket server;
    private Socket car;

    @After
    public void tearDown() throws Exception {
        for (ActivityController<MainActivity> controller : started) {
            // Skips activities a test has already destroyed itself.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // server and car are set together in connect, so one check covers both.
        if (car != null) {
            car.close();
            server.close();
        }
    }

    private MainActivity start(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        started.add(controller);
        return controller.setup().get();
    }

    private MainActivity start(int launchMode) {
        return start(new Intent().putExtra("launch_mode", launchMode));
    }

    private static Fragment screen(MainActivity activity) {
        // Idles first so pending fragment transactions commit before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /** Connects a car on loopback and returns the session the activity built. */
    private ProjectionSession connect(MainActivity activity) throws Exception {
        // Port 0 picks a free port and a backlog of 1 holds the single car. The accepted end
        // becomes the app's TcpTransport, while car keeps the other end open.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        car = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
        activity.onTransportConnected(new TcpTransport(server.accept()));
        return activity.connectionManager.session.controller;
    }

    private static void idle(ProjectionSession session) {
        // Two rounds, because work run on one looper can post to another: the two HandlerThreads
        // reached through session.hub, then the main looper.
        for (int i = 0; i < 2; i++) {
            shadowOf(((HandlerThread) ((Hub) session.hub.c).c).getLooper()).idle();
            shadowOf(((HandlerThread) ((Hub) session.hub.a).c).getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void eachLaunchModeShowsItsScreen() {
        // No extra shows Wi-Fi; mode 0 and an attach intent show USB; mode 3 shows no screen; and
        // mode 5 throws.
        assertTrue(screen(start(new Intent())) instanceof WifiP2pFragment);
        assertTrue(screen(start(0)) instanceof UsbAccessoryFragment);
        MainActivity attached = start(new Intent("android.hardware.usb.action.USB_ACCESSORY_ATTACHED").putExtra("accessory", ACCESSORY));
        assertTrue(screen(attached) instanceof UsbAccessoryFragment);
        assertEquals(ACCESSORY, attached.accessory);
        assertNull(screen(start(3)));
        RuntimeException error = assertThrows(RuntimeException.class, () -> start(5));
        assertEquals("Unhandled case: 5", error.getMessage());
    }

    @Test
    public void accessoryAttachRestartsSetupOrShowsUsbScreenOrGoesToBackground() {
        Intent attach = new Intent("android.hardware.usb.action.USB_ACCESSORY_ATTACHED").putExtra("accessory", ACCESSORY);
        MainActivity usb = start(0);
        // On the USB screen, a new attach intent only records the accessory; without USB
        // permission the status shows usb_error_msg.
        usb.onNewIntent(attach);
        assertEquals(ACCESSORY, usb.accessory);
        assertEquals(usb.getString(R.string.usb_error_msg), ((TextView) usb.findViewById(R.id.tv_usb_accessory_state)).getText().toString());

        MainActivity wifi = start(2);
        // On the Wi-Fi screen it switches to USB and sets launchMode to 0.
        wifi.onNewIntent(attach);
        assertTrue(screen(wifi) instanceof UsbAccessoryFragment);
        assertEquals(0, wifi.launchMode);

        MainActivity connected = start(2);
        // With a transport already present, the Wi-Fi screen stays and the task goes to the
        // background instead.
        connected.transport = new TcpTransport(new Socket());
        connected.onNewIntent(attach);
        assertTrue(shadowOf(connected).isTaskMovedToBack());
        assertTrue(screen(connected) instanceof WifiP2pFragment);
    }

    @Test
    public void backGoesUpFromNavigatorScreensElseToBackground() {
        MainActivity activity = start(0);
        // About is pushed over the USB screen, so the first back pops it and only the second moves
        // the task back.
        activity.showHelpFragment();
        assertTrue(screen(activity) instanceof AboutFragment);
        activity.onBackPressed();
        assertTrue(screen(activity) instanceof UsbAccessoryFragment);
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void videoFocusShowsMirroringAndAddsOverlaysOnceOrAsksForThem() {
        MainActivity activity = start(0);
        ShadowWindowManagerImpl windows = Shadow.extract(activity.windowManager);
        // Without overlay permission, video focus still shows mirroring, but it asks for
        // MANAGE_OVERLAY_PERMISSION and adds no overlay. Granting and returning OK adds
        // overlayView, and a second focus event keeps that same view.
        ShadowSettings.setCanDrawOverlays(false);
        EventBus.getDefault().post(new ProjectionDataEvent(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.mirroring), ((TextView) activity.findViewById(R.id.tv_usb_accessory_state)).getText().toString());
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", ask.getAction());
        assertNull(activity.overlayView);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, null);
        View kept = activity.overlayView;
        assertTrue(windows.getViews().contains(kept));
        EventBus.getDefault().post(new ProjectionDataEvent(1));
        assertSame(kept, activity.overlayView);

        // Projection stop handles forceScreenView the same way: it is asked for while overlays are
        // denied and added once the result comes back with permission.
        ShadowSettings.setCanDrawOverlays(false);
        EventBus.getDefault().post(new ProjectionStopEvent());
        ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertFalse(windows.getViews().contains(activity.forceScreenView));
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(windows.getViews().contains(activity.forceScreenView));
    }

    @Test
    public void screenCaptureGrantEnablesVideoAndRefusalSaysByeToTheCar() throws Exception {
        MainActivity activity = start(3);
        ProjectionSession session = connect(activity);
        ScreenCapture screen = activity.connectionManager.screenCapture;
        session.galReceiver.reportState(2);
        idle(session);
        Intent capture = new Intent("capture");
        Bundle projection = new Bundle();
        // The result carries a binder under the media projection key, from which mediaProjection
        // is obtained.
        projection.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        Intent granted = new Intent().putExtras(projection);
        // With false, the grant creates mediaProjection and a virtual display, sets the video
        // channel's setupState to 1, and moves the task back.
        EventBus.getDefault().post(new ProjectionPermissionEvent(capture, false));
        assertSame(capture, shadowOf(activity).getNextStartedActivityForResult().intent);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, granted);
        idle(session);
        assertNotNull(screen.mediaProjection);
        assertEquals(1, session.videoChannel.setupState);
        VirtualDisplay first = screen.virtualDisplay;
        assertNotNull(first);
        assertTrue(shadowOf(activity).isTaskMovedToBack());

        // With true, a fresh grant replaces the virtual display with a new one.
        EventBus.getDefault().post(new ProjectionPermissionEvent(capture, true));
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, granted);
        assertNotSame(first, screen.virtualDisplay);

        EventBus.getDefault().post(new ProjectionPermissionEvent(capture, true));
        // A cancelled result sends sendByeByeRequest 1 to the car and finishes the activity off
        // the main thread, hence the poll of up to three seconds.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, new Intent());
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
        }
        assertTrue(session.galReceiver.sent.contains("sendByeByeRequest 1"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void autoRotationIsWrittenOnlyWhenItDiffers() {
        start(3);
        Application app = RuntimeEnvironment.getApplication();
        // From 0, true writes 1. A value of 5 is left as it is when false arrives. With
        // WRITE_SETTINGS denied through AppOpsManager, nothing is written even though 0 differs.
        Settings.System.putInt(app.getContentResolver(), "accelerometer_rotation", 0);
        EventBus.getDefault().post(new AutoRotationEvent(true));
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "accelerometer_rotation", -1));
        Settings.System.putInt(app.getContentResolver(), "accelerometer_rotation", 5);
        EventBus.getDefault().post(new AutoRotationEvent(false));
        assertEquals(5, Settings.System.getInt(app.getContentResolver(), "accelerometer_rotation", -1));
        Settings.System.putInt(app.getContentResolver(), "accelerometer_rotation", 0);
        shadowOf((AppOpsManager) app.getSystemService("appops")).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        EventBus.getDefault().post(new AutoRotationEvent(true));
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "accelerometer_rotation", -1));
    }

    @Test
    public void configurationChangeSendsSizeAndOrientationToTheCar() throws Exception {
        MainActivity activity = start(3);
        ProjectionSession session = connect(activity);
        session.galReceiver.reportState(2);
        // After switching to landscape and notifying the application, the session must send the
        // real display size as height then width with true, plus an orientation notification
        // starting with 2.
        RuntimeEnvironment.setQualifiers("+land");
        Application app = RuntimeEnvironment.getApplication();
        app.onConfigurationChanged(app.getResources().getConfiguration());
        idle(session);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        List<String> sent = session.galReceiver.sent;
        assertTrue(sent.contains("nativeSendScreenResolutionNotification " + metrics.heightPixels + " " + metrics.widthPixels + " true"));
        assertTrue(sent.stream().anyMatch(call -> call.startsWith("nativeSendScreenOrientationNotifi 2 ")));
    }

    @Test
    public void disconnectByeAndErrorTearDownOnce() throws Exception {
        // Each event is posted twice, yet the socket must close, the monitor stop exactly once,
        // connectionManager be cleared and the activity finish.
        for (Object event : new Object[] {new DisconnectedEvent(), new ByeByeRequestEvent(), new ProjectionByeEvent(), new UnrecoverableErrorEvent()}) {
            // The Wi-Fi screen, told of a bye-bye response, removes its connected group.
            MainActivity activity = start(2);
            // Status 0 marks this device connected; the removal count is read now and compared
            // afterwards.
            activity.wifiFragment.thisDevice = new WifiP2pDevice();
            activity.wifiFragment.thisDevice.status = 0;
            int removals = WifiP2pShadow.removals;
            int[] stops = {0};
            // Replaces the monitor with one that only counts stop calls.
            activity.transportMonitor = new Connection() {
                @Override
                public void start() {
                }

                @Override
                public void stop() {
                    stops[0]++;
                }
            };
            connect(activity);
            Socket phone = ((TcpTransport) activity.transport).socket;
            EventBus.getDefault().post(event);
            EventBus.getDefault().post(event);
            assertTrue(phone.isClosed());
            assertEquals(1, stops[0]);
            assertEquals(event instanceof ProjectionByeEvent, WifiP2pShadow.removals > removals);
            assertNull(activity.connectionManager);
            assertTrue(activity.isFinishing());
            // Closes this round's sockets and destroys this round's activity before the next
            // event; car is nulled afterwards so tearDown does not close them again.
            car.close();
            server.close();
            started.get(started.size() - 1).pause().stop().destroy();
        }
        car = null;
    }

    @Test
    public void bluetoothProxiesAreRequestedAndReleasedAndEnablingIsAsked() throws Exception {
        // A proxy that answers equals by identity and returns null for every other method.
        BluetoothProfile a2dp = (BluetoothProfile) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {BluetoothProfile.class}, (proxy, method, args) -> method.getName().equals("equals") ? proxy == args[0] : null);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        // Profile id 4 gets the same proxy, which the test then expects in inputProfileListener.
        shadowOf(adapter).setProfileProxy(4, a2dp);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("launch_mode", 3)).setup();
        MainActivity activity = controller.get();
        assertTrue(shadowOf(adapter).hasActiveProfileProxy(BluetoothProfile.A2DP));
        assertSame(a2dp, activity.connectionManager.bluetoothComponents.inputProfileListener.proxy);
        assertTrue(registered("android.bluetooth.adapter.action.STATE_CHANGED"));
        // With the adapter off, the car's Bluetooth status inquiry makes the activity ask for it
        // to be enabled.
        shadowOf(adapter).setEnabled(false);
        connect(activity).bluetooth.endpoint.callbacks.onPhoneBluetoothStatusInquire();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.bluetooth.adapter.action.REQUEST_ENABLE", shadowOf(activity).getNextStartedActivity().getAction());

        // Destroying releases the A2DP proxy, unregisters the state-change and screen-off
        // receivers and leaves EventBus.
        controller.pause().stop().destroy();
        assertFalse(shadowOf(adapter).hasActiveProfileProxy(BluetoothProfile.A2DP));
        assertFalse(registered("android.bluetooth.adapter.action.STATE_CHANGED"));
        assertFalse(registered("android.intent.action.SCREEN_OFF"));
        assertFalse(EventBus.getDefault().isRegistered(activity));
    }

    /**
     * True when any DispatchingReceiver registered with the application lists the action in its
     * filter.
     */
    private static boolean registered(String action) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
            if (receiver instanceof app.receiver.DispatchingReceiver && wrapper.getIntentFilter().hasAction(action)) {
                return true;
            }
        }
        return false;
    }
}
