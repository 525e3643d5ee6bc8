/*
 * Starts MainActivity under Robolectric and sends it a broadcast saying a Wi-Fi Direct group
 * formed, which leaves a TcpServer in its transportMonitor. Each test then plays the car over a
 * real loopback socket, or breaks the server, and waits for the activity to finish. Frames are a
 * 4-byte big-endian length followed by the body. The GalReceiver the activity builds keeps every
 * call as a string, and the tests compare frames against those strings.
 */
package tcp;

import android.content.Intent;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import com.car.autolink.module.protocal.eightthree.project.GalReceiver;
import com.prinono.autolink.activity.MainActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TcpServerTest {
	/**
	 * Set only by groupFormed, and stopServer dereferences it afterwards, so every test must call
	 * groupFormed first.
	 */
	MainActivity activity;

	/** Starts the Wi-Fi screen and tells it the Wi-Fi Direct group is formed. */
	TcpServer groupFormed() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		WifiP2pInfo info = new WifiP2pInfo();
		info.groupFormed = true;
		activity.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info));
		shadowOf(Looper.getMainLooper()).idle();
		// The cast assumes the formed group left a TcpServer as the monitor; a null monitor would
		// pass through the cast as null.
		return (TcpServer) activity.transportMonitor;
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 100 times at 50 ms, about 5 s, then checks once more so that a condition
		// still false fails the test.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	@After
	public void stopServer() {
		// A disconnect clears transportMonitor, as the first test asserts, so by teardown it may
		// already be gone.
		if (activity.transportMonitor != null) {
			activity.transportMonitor.stop();
		}
	}

	@Test
	public void carConnectsOnLoopbackAndFramesFlowUntilItCloses() throws Exception {
		groupFormed();
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), TcpServer.PORT)) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] body = new byte[in.readInt()];
			in.readFully(body);
			assertEquals(2, activity.transport.getType());
			GalReceiver car = activity.connectionManager.session.controller.galReceiver;
			// The receiver resends every call recorded before its transport started, in order, so
			// the first frame is the first recorded call.
			assertEquals(car.sent.get(0), new String(body));
			// A length of 2 followed by "hi"; the receiver keeps the frame with its header, hence
			// the six-byte comparison.
			new DataOutputStream(socket.getOutputStream()).write(new byte[] {0, 0, 0, 2, 'h', 'i'});
			await(() -> !car.received.isEmpty());
			assertArrayEquals(new byte[] {0, 0, 0, 2, 'h', 'i'}, car.received.get(0));
		}
		// Closing the socket at the end of the try block ends the stream on the server side, and
		// the activity should finish and drop both references.
		await(activity::isFinishing);
		assertNull(activity.transportMonitor);
		assertNull(activity.transport);
	}

	@Test
	public void frameLongerThanTheBufferClosesTheLink() throws Exception {
		groupFormed();
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), TcpServer.PORT)) {
			// Announces a 65541-byte frame and sends no body, so only the length check can end the
			// link.
			new DataOutputStream(socket.getOutputStream()).writeInt(65541);
			// Without a timeout, a server that never closes would hang the read; this way the read
			// fails after 5 s.
			socket.setSoTimeout(5000);
			// Drains until end of stream, discarding any frames the server sent before closing.
			while (socket.getInputStream().read() >= 0) {
			}
		}
		await(activity::isFinishing);
	}

	@Test
	public void failedAcceptReportsDisconnect() throws Exception {
		// Closing the listening socket makes the server's accept fail.
		groupFormed().serverSocket.close();
		await(activity::isFinishing);
	}
}
