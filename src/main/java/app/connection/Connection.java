/*
 * Subclasses implement start, which may fail with IOException, and stop; callback is the listener
 * they report a transport to.
 */
package app.connection;

import java.io.IOException;

import listeners.TransportListener;

/**
 * Waits for a transport to the head unit and hands it to callback.
 */
public abstract class Connection {
	public TransportListener callback;

	public abstract void start() throws IOException;

	public abstract void stop();
}
