/*
 * Runs TransportConnection's reader and writer threads through a session's FrameQueue over a
 * scripted Transport: a write that fails, a peer that drops, and each thread finding the link
 * already closed by the other. closes and reports count transport closes and error reports, so
 * each can be checked to happen exactly once.
 */
package app.projection.link;

import app.transport.Transport;

import com.car.autolink.module.protocal.eightthree.project.GalReceiver;

import app.connection.ConnectionManager;
import app.connection.ConnectionSession;
import app.connection.SessionHandler;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import transport.FrameQueue;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)

public class IoThreadTest {
	final AtomicInteger closes = new AtomicInteger();
	final AtomicInteger reports = new AtomicInteger();
	/**
	 * Released by close, so a read waiting on it fails the way a read on a closed socket would.
	 */
	final CountDownLatch closed = new CountDownLatch(1);

	/** Starts the session's frame path over a link whose reads fail when it is closed, or after a while if the peer closes. */
	TransportConnection start(boolean peerClosed, boolean writesFail, byte[]... bodies) throws InterruptedException {
		ConnectionManager manager = new ConnectionManager(RuntimeEnvironment.getApplication());
		// Reads never return data; they fail after close, or after 500 ms when the peer is meant
		// to have closed first.
		manager.transport = new Transport() {
			public int read(byte[] buf, int off, int len) throws IOException {
				try {
					if (peerClosed) {
						Thread.sleep(500);
					} else {
						closed.await();
					}
				} catch (InterruptedException e) {
				}
				// Every wake-up, an interrupt included, ends in this failure.
				throw new IOException("closed");
			}

			public void write(byte[] data, int len) throws IOException {
				if (writesFail) {
					throw new IOException("broken pipe");
				}
			}

			public int getType() {
				return 1;
			}

			public void close() {
				closes.incrementAndGet();
				closed.countDown();
			}
		};
		ConnectionSession session = new ConnectionSession();
		session.handler = new SessionHandler(manager);
		// startTransport builds the FrameQueue with this receiver, so reports counts its
		// onTransportError calls.
		FrameQueue frames = session.dispatcher.startTransport(new GalReceiver(null, null, null) {
			@Override
			public void onTransportError() {
				reports.incrementAndGet();
			}
		});
		// Queued bodies go to the writer, whose write then fails when writesFail is set.
		for (byte[] body : bodies) {
			frames.send(body);
		}
		// Waits up to five seconds for each thread; the tests then check which are still alive.
		frames.connection.readerThread.join(5000);
		frames.connection.writerThread.join(5000);
		return frames.connection;
	}

	@Test
	public void failedWriteClosesTheLinkOnceAndReportsIt() throws Exception {
		// The failed write closes the link, which wakes the waiting read, yet close and report
		// each happen once.
		TransportConnection connection = start(false, true, new byte[] {1});
		assertFalse(connection.readerThread.isAlive());
		assertEquals(1, closes.get());
		assertEquals(1, reports.get());
	}

	@Test
	public void peerCloseIsReportedOnceAndStopsTheIdleWriter() throws Exception {
		// With no frames, the read fails after 500 ms on an open link, and the writer idling in
		// take still stops.
		TransportConnection connection = start(true, false);
		assertFalse(connection.writerThread.isAlive());
		assertEquals(1, closes.get());
		assertEquals(1, reports.get());
	}

	@Test
	public void threadsThatFindThePeerDroppedByTheOtherThreadsCloseStopQuietly() {
		AtomicInteger frames = new AtomicInteger();
		TransportConnection connection = new TransportConnection(new FrameHandler() {
			public int dequeueOutgoingFrame(byte[] buffer) {
				// The first dequeue returns length 1, every later one 0, the stop length.
				return frames.getAndIncrement() == 0 ? 1 : 0;
			}

			public void enqueueIncomingFrame(byte[] frame, int length) {
			}

			public int getFrameSizeToRead(byte[] header, int length) {
				return 0;
			}

			public void onIoError() {
				reports.incrementAndGet();
			}

			public void readerTerminated() {
			}
		});
		// closed still reads false, as it did to each thread just before the other one closed.
		assertEquals(0, connection.readerThread.readFully(new byte[4], 0, 4));
		// Runs on the test thread: it takes the length-1 frame, then the 0 that stops it, so
		// dequeue ran twice.
		connection.writerThread.run();
		assertEquals(2, frames.get());
		// Neither thread reported an error, though both met a dropped peer.
		assertEquals(0, reports.get());
	}
}
