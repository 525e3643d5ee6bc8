/*
 * startTransport builds a FrameQueue for the receiver and links it, in both directions, to a
 * TransportConnection. That connection's peer wraps the ConnectionManager's current transport, and
 * its reader and writer threads are then started. onStateChanged forwards states to the session's
 * SessionHandler. Both methods cast target to ConnectionSession, so they work only for kind 0.
 */
package app.connection;

import com.car.autolink.module.protocal.eightthree.project.GalReceiver;

import app.projection.link.TransportConnection;
import connection.ConnectionHolder;
import transport.FrameQueue;
import transport.SessionTransport;

/**
 * Calls from the protocol library into the app; kind says what target is (kind 0: a
 * ConnectionSession; kind 23: the BluetoothComponents the Bluetooth state dispatcher keeps).
 */
public final class CallbackDispatcher {
	public final int kind;
	public final Object target;

	public CallbackDispatcher(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	/**
	 * Starts the reader and writer threads on the session's transport; frames go to and come from
	 * receiver through the returned queue.
	 */
	public FrameQueue startTransport(GalReceiver receiver) {
		FrameQueue frames = new FrameQueue(receiver);
		TransportConnection connection = new TransportConnection(frames);
		// The queue and the connection refer to each other, and the link is made before either
		// thread starts.
		frames.connection = connection;
		// Reads the transport from the session's handler's manager, so that transport must already
		// be set when the protocol library calls this.
		connection.peer = new SessionTransport(new ConnectionHolder(((ConnectionSession) target).handler.manager.transport));
		connection.readerThread.start();
		connection.writerThread.start();
		return frames;
	}

	public void onStateChanged(int state) {
		((ConnectionSession) target).handler.onStateChanged(state);
	}
}
