/*
 * Only holds the ConnectionHolder, in a final field, so the chain the I/O threads follow stays
 * fixed for the session.
 */
package transport;

import app.projection.link.TransportPeer;
import connection.ConnectionHolder;

/**
 * A session's peer: the I/O threads reach its transport as connectionHolder.connection.device.stream.
 */
public final class SessionTransport implements TransportPeer {
	public final ConnectionHolder connectionHolder;

	public SessionTransport(ConnectionHolder connectionHolder) {
		this.connectionHolder = connectionHolder;
	}
}
