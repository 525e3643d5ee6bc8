/*
 * send frames bodies into outgoing for the writer, which drains them through dequeueOutgoingFrame;
 * incoming lengths and bodies go through getFrameSizeToRead and enqueueIncomingFrame to the
 * receiver. reported and connection.closed keep the shutdown to one close and one error report.
 */
package transport;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import com.car.autolink.module.protocal.eightthree.project.GalReceiver;

import app.projection.link.FrameHandler;
import app.projection.link.TransportConnection;

/**
 * Frames between the I/O threads and the protocol library. A frame is a 4-byte big-endian body
 * length, then the body. An empty frame in the queue stops the writer.
 */
public final class FrameQueue implements FrameHandler {
	public final GalReceiver receiver;
	public final LinkedBlockingQueue<byte[]> outgoing = new LinkedBlockingQueue<>();
	public TransportConnection connection;
	public final AtomicBoolean reported = new AtomicBoolean(false);

	public FrameQueue(GalReceiver receiver) {
		this.receiver = receiver;
	}

	/**
	 * Queues one frame holding body for the writer.
	 */
	public void send(byte[] body) {
		// A 3-byte body becomes 7 bytes: the length 0,0,0,3 big-endian, then the body.
		outgoing.add(ByteBuffer.allocate(4 + body.length).putInt(body.length).put(body).array());
	}

	@Override
	public int dequeueOutgoingFrame(byte[] buffer) {
		byte[] frame;
		try {
			frame = outgoing.take();
		} catch (InterruptedException e) {
			// An interrupted wait returns 0, the same length as the empty stop frame.
			return 0;
		}
		// buffer must hold the whole frame, or arraycopy throws IndexOutOfBoundsException.
		System.arraycopy(frame, 0, buffer, 0, frame.length);
		return frame.length;
	}

	@Override
	public void enqueueIncomingFrame(byte[] frame, int length) {
		// Copies just the first length bytes, so the receiver owns its array even if the caller
		// reuses frame.
		receiver.onFrame(Arrays.copyOf(frame, length));
	}

	@Override
	public int getFrameSizeToRead(byte[] header, int length) {
		// Reads the first 4 bytes as a big-endian int; a length under 4 throws
		// BufferUnderflowException.
		return ByteBuffer.wrap(header, 0, length).getInt();
	}

	/**
	 * Reports the link's failure to the library once, though both I/O threads may see it.
	 */
	@Override
	public void onIoError() {
		// compareAndSet lets only the first caller through, whichever thread it runs on.
		if (reported.compareAndSet(false, true)) {
			receiver.onTransportError();
		}
	}

	/**
	 * A reader that stops with the connection still open stopped on a bad frame length: that
	 * closes it and is reported like an I/O error. The writer is stopped either way.
	 */
	@Override
	public void readerTerminated() {
		// connection must be set before the reader stops, or this dereference throws
		// NullPointerException.
		if (!connection.closed.get()) {
			connection.close();
			onIoError();
		}
		// Queued on every path, so a writer blocked in take wakes and stops even when the
		// connection was already closed.
		outgoing.add(new byte[0]);
	}
}
