/*
 * Shares one closed flag and the current peer between a reader and a writer IoThread, which the
 * constructor creates but does not start.
 */
package app.projection.link;

import java.util.concurrent.atomic.AtomicBoolean;
import transport.SessionTransport;

public final class TransportConnection {
	public final FrameHandler handler;
	public final AtomicBoolean closed = new AtomicBoolean(false);
	public final IoThread readerThread;
	public final IoThread writerThread;
	public TransportPeer peer;

	public TransportConnection(FrameHandler handler) {
		this.readerThread = new IoThread(this, 0);
		this.writerThread = new IoThread(this, 1);
		this.handler = handler;
	}

	public final void close() {
		// getAndSet makes close idempotent: only the first caller closes the stream and drops the
		// peer, so both threads can call it on error.
		var wasClosed = this.closed.getAndSet(true);
		if (!wasClosed) {
			if (this.peer != null) {
				var link = ((SessionTransport)this.peer).connectionHolder.connection;
				if (link != null) {
					link.device.stream.close();
				}
				this.peer = null;
			}
		}
	}
}
