/*
 * Each read and write fetches the socket's stream again and passes the call straight through;
 * close shuts the socket and with it both streams.
 */
package tcp;

import java.io.IOException;
import java.net.Socket;

import app.transport.Transport;
import logging.AppLogger;

/**
 * A transport over one TCP socket (type 2).
 */
public final class TcpTransport implements Transport {
	public final Socket socket;

	public TcpTransport(Socket socket) {
		this.socket = socket;
	}

	@Override
	public int read(byte[] buf, int off, int len) throws IOException {
		// Per InputStream.read, may return fewer than len bytes, and returns -1 at end of stream.
		return socket.getInputStream().read(buf, off, len);
	}

	@Override
	public void write(byte[] data, int len) throws IOException {
		// Always writes from offset 0, so data further into the array must be copied to the front
		// first.
		socket.getOutputStream().write(data, 0, len);
	}

	@Override
	public int getType() {
		return 2;
	}

	@Override
	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
			AppLogger.forTag("TcpTransport").error("Can't close socket: " + e);
		}
	}
}
