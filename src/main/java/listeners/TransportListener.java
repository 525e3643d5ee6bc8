/*
 * Connected hands over the new transport; disconnected passes none, so a listener must keep the
 * one it got.
 */
package listeners;

import app.transport.Transport;

/**
 * Told when a transport to the head unit comes up or goes down.
 */
public interface TransportListener {
	void onTransportConnected(Transport transport);

	void onTransportDisconnected();
}
