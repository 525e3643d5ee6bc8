/*
 * Wraps a transport in a Device, the Device in a Link, and exposes that Link, so callers reach the
 * stream as connection.device.stream. Every field is final and set once in a constructor.
 */
package connection;

import app.transport.Transport;

/**
 * Holds a session's connection to the head unit; its device's stream is the transport.
 */
public final class ConnectionHolder {
	public final Link connection;

	public ConnectionHolder(Transport stream) {
		connection = new Link(new Device(stream));
	}

	/**
	 * The connection: the device it reaches.
	 */
	public static final class Link {
		public final Device device;

		public Link(Device device) {
			this.device = device;
		}
	}

	/**
	 * The device end: the transport its bytes move over.
	 */
	public static final class Device {
		public final Transport stream;

		public Device(Transport stream) {
			this.stream = stream;
		}
	}
}
