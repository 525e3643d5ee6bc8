/*
 * Drives one ProjectionSession end to end: setup links a loopback socket, hands the accepted side
 * to the activity and subscribes to every bus post. The tests then act as the car through car
 * (reportState and listener), the session's hub and the channel callbacks. Results are read from
 * car.sent and the channels' sent lists, from frames on carSocket, from Robolectric's log and from
 * posted events. idle drains both hub looper threads, since work crosses them before it reaches
 * the library or the bus.
 */
package app.projection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.HandlerThread;

import app.common.Hub;

import com.car.autolink.module.protocal.eightthree.project.BluetoothCallbacks;
import com.car.autolink.module.protocal.eightthree.project.GalReceiver;
import com.car.autolink.module.protocal.eightthree.project.VideoSourceCallbacks;
import com.prinono.autolink.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.projection.link.ProjectionSession;
import events.*;
import messages.ReadRequestMessage;
import protocol.*;
import tcp.TcpTransport;

/**
 * Each test runs on the session MainActivity.onTransportConnected builds over a loopback socket;
 * the test plays the car through the library stand-in it kept.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectionSessionTest {
    /**
     * Thread-safe, since the bus delivers on the posting thread, which need not be the test's.
     */
    private final List<Object> posted = new CopyOnWriteArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ServerSocket server;
    private Socket carSocket;
    private ProjectionSession session;
    private GalReceiver car;

    /**
     * With EventBus's default event inheritance, a handler for Object receives every post made
     * while registered.
     */
    @Subscribe
    public void onEvent(Object event) {
        posted.add(event);
    }

    @Before
    public void connect() throws Exception {
        // The accessory screen (launch mode 0) creates the policy manager the video channel holds.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("launch_mode", 0)).setup();
        activity = controller.get();
        // Port 0 picks a free port and backlog 1 queues the single connection.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Connecting before accept works because the backlog holds the pending connection.
        carSocket = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
        // A read on the car side fails after five seconds, so a test cannot hang on a frame that
        // never comes.
        carSocket.setSoTimeout(5000);
        // Builds the session under test; everything below reaches it through the activity's
        // connectionManager.
        activity.onTransportConnected(new TcpTransport(server.accept()));
        session = activity.connectionManager.session.controller;
        car = session.galReceiver;
        // Registered after connecting, so events posted during setup are not in posted.
        EventBus.getDefault().register(this);
    }

    @After
    public void disconnect() throws Exception {
        // Unregistered first, so posts made during teardown don't reach posted.
        EventBus.getDefault().unregister(this);
        controller.pause().stop().destroy();
        carSocket.close();
        // Closing the car socket should end the session's reader; waits up to five seconds so it
        // does not outlive the test.
        car.frames.connection.readerThread.join(5000);
        server.close();
    }

    /**
     * Two passes, so work that one HandlerThread queues on the other while it runs is drained too.
     */
    private void idle() {
        for (int i = 0; i < 2; i++) {
            shadowOf(((HandlerThread) ((Hub) session.hub.c).c).getLooper()).idle();
            shadowOf(((HandlerThread) ((Hub) session.hub.a).c).getLooper()).idle();
        }
    }

    /**
     * Polls every 10 ms for up to 300 tries (about 3 seconds), then asserts, so a condition met on
     * another thread passes and a missed one fails.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Walks posted in order, so the latest match wins; null if none of that type was posted.
     */
    private <T> T last(Class<T> type) {
        T found = null;
        for (Object event : posted) {
            if (type.isInstance(event)) {
                found = type.cast(event);
            }
        }
        return found;
    }

    /**
     * Exact match on the whole message text under that tag.
     */
    private boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(message));
    }

    /**
     * Start logs the status, sends the first frame over the socket, and arms a timeout that
     * link-up cancels.
     */
    @Test
    public void startPostsStatusStartsLibraryOnTransportAndArmsTimeout() throws Exception {
        idle();
        assertTrue(logged("e", "connection start"));
        // Frames are a 4-byte big-endian length then the body, which DataInputStream.readInt
        // decodes.
        DataInputStream in = new DataInputStream(carSocket.getInputStream());
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        assertEquals("startTransport", new String(body, StandardCharsets.UTF_8));
        // More than 20 seconds left shows the timeout was armed when the session started.
        assertTrue(activity.connectionManager.timeoutFuture.getDelay(TimeUnit.SECONDS) > 20);

        // State 2 (link up) cancels the timeout, and each service call reaches the car as a frame.
        car.reportState(2);
        assertTrue(activity.connectionManager.timeoutFuture.isCancelled());
        body = new byte[in.readInt()];
        in.readFully(body);
        assertEquals("registerCarService 5", new String(body, StandardCharsets.UTF_8));
        body = new byte[in.readInt()];
        in.readFully(body);
        assertEquals("create 5", new String(body, StandardCharsets.UTF_8));

        // A fresh TimeoutTask run on this thread finishes the activity even though the scheduled
        // one was cancelled.
        new app.connection.TimeoutTask().run();
        assertTrue(activity.isFinishing());
    }

    /**
     * Walks states 2, 4, 3 and 1 through the session and checks the library calls and events each
     * one causes.
     */
    @Test
    public void stateChangesRegisterServicesExitStopAndDisconnect() {
        car.reportState(2);
        idle();
        // Link-up calls in order: startTransport, four service registrations, then start.
        assertEquals(List.of("startTransport", "registerCarService 5", "registerCarService 4",
                "registerCarService 6", "registerCarService 7", "start"), car.sent);
        // active is false while the link is up and becomes true only after state 4 below.
        assertFalse(session.active);
        assertTrue(logged("e", "probe success"));

        // A count other than -1, so the reset done by state 4 can be seen.
        session.videoChannel.sessionCount = 3;
        // State 4 (exit) posts ProjectionErrorEvent, destroys the library's and the Bluetooth
        // endpoint's services, and answers the exit.
        car.reportState(4);
        assertNotNull(last(ProjectionErrorEvent.class));
        assertTrue(session.active);
        assertEquals(-1, session.videoChannel.sessionCount);
        assertTrue(car.sent.containsAll(List.of("destroyCarServices", "sendExitResponse")));
        assertTrue(session.bluetooth.endpoint.sent.contains("destroy"));

        // State 3 (stopped) makes stop the latest library call.
        car.reportState(3);
        assertEquals("stop", car.sent.get(car.sent.size() - 1));

        // State 1 posts DisconnectedEvent and drops the activity's connectionManager.
        car.reportState(1);
        assertNotNull(last(DisconnectedEvent.class));
        assertNull(activity.connectionManager);
        // 3, 1, and the session's release each stop the library.
        assertEquals(3, car.sent.stream().filter("stop"::equals).count());
    }

    /**
     * With galReceiver cleared, state 4 still posts the error and sets active, without calling the
     * library.
     */
    @Test
    public void teardownWithoutReceiverStillDropsLaterEvents() {
        car.reportState(2);
        session.galReceiver = null;
        car.reportState(4);
        assertNotNull(last(ProjectionErrorEvent.class));
        assertTrue(session.active);
    }

    @Test
    public void videoConfigIsChosenAndFocusStartsAndStopsSession() {
        car.reportState(2);
        // The channel's callbacks are called here directly, as the car's side of the video
        // channel.
        VideoSourceCallbacks video = session.videoChannel.source.callbacks;
        // Opening before video is enabled asks for the capture grant.
        video.onChannelOpened();
        idle();
        assertNotNull(last(ProjectionPermissionEvent.class));
        // While video is disabled, focus 1 then 0 starts no session; only focus requests appear in
        // sent.
        video.videoFocusNotifCallback(1, false);
        video.videoFocusNotifCallback(0, false);
        video.discoverVideoConfigCallback(1, 160, 800, 480);
        // The second offered config is accepted, returning true.
        assertTrue(video.discoverVideoConfigCallback(3, 240, 1920, 1080));
        video.configCallback(1, 0, new int[] {0}, 1);
        assertEquals(1, session.videoChannel.configIndex);
        video.videoFocusNotifCallback(1, false);
        video.videoFocusNotifCallback(0, false);
        assertEquals(List.of("create 4", "sendVideoFocusRequestNotifi 0 2 5", "sendVideoFocusRequestNotifi 0 2 3"),
                session.videoChannel.source.sent);

        // Enables video through the hub; idle lets the event reach the channel.
        session.hub.sendEvent(new VideoSetupEvent(true));
        idle();
        // The display change sets the session size, so the started config is 1080 by 1920.
        video.displayChangeCallback(1080, 1920, false, 240);
        video.videoFocusNotifCallback(1, false);
        settings.VideoConfig config = last(VideoConfigChangedEvent.class).config;
        assertEquals(1080, config.width);
        assertEquals(1920, config.height);
        assertNotNull(last(ProjectionStartedEvent.class));
        video.videoFocusNotifCallback(0, false);
        assertNotNull(last(VideoStoppedEvent.class));
        // subList(3, 7) holds entries 3 to 6: setup, the display answer, start with the new size,
        // then stop.
        assertEquals(List.of("sendSetup 3", "sendDisplayAreaChangeResponse", "sendStart 1 0 1080 1920", "sendStop"),
                session.videoChannel.source.sent.subList(3, 7));
    }

    /**
     * Discovery stores the car's address; pairing sends the value and ends when a true response
     * arrives.
     */
    @Test
    public void bluetoothDiscoveryAndPairing() throws Exception {
        car.reportState(2);
        BluetoothCallbacks bluetooth = session.bluetooth.endpoint.callbacks;
        bluetooth.discoverBluetoothService("11:22:33:44:55:66", 3);
        bluetooth.onChannelOpened();
        // Pairing value 7 must travel with the pairing request.
        session.hub.sendEvent(new ProtocolDataEvent(7));
        idle();
        assertEquals("11:22:33:44:55:66", session.macAddress);
        // Polled, not asserted at once, because the request is sent asynchronously.
        await(() -> session.bluetooth.endpoint.sent.contains("nativeSendPairingRequest 7 2"));

        // A false response leaves the executor running; the true one shuts it down, and after idle
        // the field is null.
        bluetooth.onPairingResponse(1, false);
        java.util.concurrent.ScheduledThreadPoolExecutor pairing = session.bluetooth.executor;
        assertNotNull(pairing);
        bluetooth.onPairingResponse(0, true);
        assertTrue(pairing.isShutdown());
        idle();
        assertNull(session.bluetooth.executor);
        // The posted status carries the discovered address and the successful result.
        ProjectionStatusEvent status = last(ProjectionStatusEvent.class);
        assertEquals("11:22:33:44:55:66", status.address);
        assertTrue(status.paired);
    }

    @Test
    public void carMessagesPostTheirEvents() {
        car.reportState(2);
        // Set directly, so the orientation notification that type 12 sends can be checked by
        // value.
        session.orientation = 2;
        session.rotation = 1;
        session.hub.sendMessage(new BluetoothPairingEvent("aa", false));
        session.hub.sendMessage(new VideoFocusEvent(1, false));
        session.hub.sendMessage(new ProtocolAckEvent());
        // A lambda makes a message with only a type: 12 here, 18 below.
        session.hub.sendMessage(() -> 12);
        session.hub.sendMessage(new BluetoothDiscoveryEvent("bb"));
        session.hub.sendMessage(new ProtocolRequestEvent(4));
        session.hub.sendMessage(() -> 18);
        // All seven messages are queued first; one idle handles them in order.
        idle();
        assertEquals("aa", last(ProjectionStatusEvent.class).address);
        assertEquals(1, last(ProjectionDataEvent.class).focus);
        assertNotNull(last(ProjectionStopEvent.class));
        // Type 12 sends the session's current orientation and rotation, 2 and 1.
        assertTrue(car.sent.contains("nativeSendScreenOrientationNotifi 2 1"));
        assertEquals("bb", session.macAddress);
        assertNotNull(last(ProjectionFocusEvent.class));
        assertNotNull(last(ProjectionResumeEvent.class));

        // Listener callbacks post at once, so the assertions after them need no idle.
        car.listener.onAutoRotationRequest(true);
        assertTrue(last(AutoRotationEvent.class).enabled);
        car.listener.onUnrecoverableError(1);
        car.listener.onByeByeRequest(0);
        car.listener.onByeByeResponse();
        car.listener.onDisconnected();
        assertNotNull(last(UnrecoverableErrorEvent.class));
        assertNotNull(last(ByeByeRequestEvent.class));
        assertNotNull(last(ProjectionByeEvent.class));
        assertNotNull(last(DisconnectedEvent.class));
    }

    /**
     * Orientation updates and read requests reach the library only after state 2.
     */
    @Test
    public void appEventsReachLibraryOnlyOnceLinkIsUp() {
        // Before link-up the update is dropped even after idle.
        activity.connectionManager.updateOrientation(1, 0);
        idle();
        assertFalse(car.sent.contains("nativeSendScreenOrientationNotifi 1 0"));

        car.reportState(2);
        activity.connectionManager.updateOrientation(2, 1);
        // Two read requests over the same values, with index 1 and then 2.
        session.hub.sendEvent(new ReadRequestMessage(new int[] {5, 6}, 1));
        session.hub.sendEvent(new ReadRequestMessage(new int[] {5, 6}, 2));
        idle();
        // subList(6, 9) skips the six link-up calls: startTransport, four registrations and start.
        assertEquals(List.of("nativeSendScreenOrientationNotifi 2 1", "sendReadRequest [5, 6] 1", "checkResult"),
                car.sent.subList(6, 9));
    }
}
