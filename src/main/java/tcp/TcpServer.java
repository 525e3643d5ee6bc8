/*
 * start opens a ServerSocket on the given port and then starts an IoThread built over this server;
 * stop closes that socket.
 */
package tcp;

import java.io.IOException;
import java.net.ServerSocket;

import app.connection.Connection;
import app.projection.link.IoThread;
import logging.AppLogger;

/**
 * Listens on the app's port and hands the one socket the head unit opens to callback.
 */
public final class TcpServer extends Connection {
	public static final int PORT = 30515;
	public final int port;
	public ServerSocket serverSocket;

	public TcpServer(int port) {
		this.port = port;
	}

	@Override
	public void start() throws IOException {
		serverSocket = new ServerSocket(port);
		// Reached only when the bind succeeded, so no thread is started for a port that failed to
		// open.
		new IoThread(this).start();
	}

	/**
	 * Closing the socket ends a pending accept; a server whose start failed has none to close.
	 */
	@Override
	public void stop() {
		if (serverSocket == null) {
			return;
		}
		try {
			serverSocket.close();
		} catch (IOException e) {
			// Close failures are logged, not rethrown, so stop always returns normally.
			AppLogger.forTag("TcpConnection").error("Can't close server socket: " + e);
		}
	}
}
