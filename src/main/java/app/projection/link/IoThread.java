/*
 * Runs one of three blocking loops chosen by mode. Mode 0 reads length-prefixed frames from the
 * connection's stream into the FrameHandler, mode 1 drains outgoing frames from the handler to the
 * stream, and mode 2 accepts one TCP client on a TcpServer. The reader and writer share a
 * TransportConnection, check its closed flag before each step and reach the stream through its
 * current peer. Either one closes the connection and calls onIoError when it fails.
 */
package app.projection.link;

import android.util.Log;
import java.io.IOException;
import logging.AppLogger;
import tcp.TcpServer;
import tcp.TcpTransport;
import transport.SessionTransport;

public final class IoThread extends Thread {
	public final int mode;
	public final Object owner;

	/**
	 * Mode 1 gets the writer name, and every other mode gets the reader name.
	 */
	public IoThread(TransportConnection owner, int mode) {
		super(mode == 1 ? "WriterThread" : "ReaderThread");
		this.mode = mode;
		this.owner = owner;
	}

	public IoThread(TcpServer listener) {
		super("TCP server");
		this.mode = 2;
		this.owner = listener;
	}

    // 读取数据
	public int readFully(byte[] buffer, int offset, int bytesRequested) {
		// Loops until bytesRequested bytes arrive and returns fewer once the connection is closed,
		// the peer is gone or a read fails; a failure also closes the connection and calls
		// onIoError, so callers only compare the count.
		int bytesRead = 0;
		var connCtx = (TransportConnection)this.owner;
		
		while (bytesRead < bytesRequested) {
			if (!connCtx.closed.get()) {
				try {
					var position = bytesRead + offset;
					// The other thread's close() may have dropped the peer since closed was checked.
					var peer = connCtx.peer;
					if (peer == null) {
						break;
					}
					var linkConnection = ((SessionTransport)peer).connectionHolder.connection;
					int currentBytesRead;
					if (linkConnection != null) {
						currentBytesRead = linkConnection.device.stream.read(buffer, position, bytesRequested - bytesRead);
					} else {
						// No live connection counts as zero bytes, which the check below treats as
						// a shutdown.
						currentBytesRead = 0;
					}
					// currentBytesRead <= 0: 表示对端已经关闭连接
					if (currentBytesRead <= 0) {
						throw new IOException("the peer has performed an orderly shutdown");
					}

					bytesRead += currentBytesRead;
					continue;
				} catch (IOException e) {
					AppLogger.forTag("InputOutputThreads").error("Caught exception on read. Exiting." + e);
					connCtx.close();
					connCtx.handler.onIoError();
					break;
				}
			}

			break;
		}

		return bytesRead;
	}

	@Override
	public final void run() {
		switch(this.mode) {
            // 消息读取线程
			case 0:
				android.os.Process.setThreadPriority(-19);
				// Holds the 4-byte header followed by the body; the size check below keeps header
				// plus body within this array.
				var frameBuffer = new byte[65544];
				FrameHandler frameHandler;
				for(frameHandler = ((TransportConnection)this.owner).handler; !((TransportConnection)this.owner).closed.get(); ) {
                    // 一次读取 4 bytes
					var bytesRead = this.readFully(frameBuffer, 0, 4);
					if (bytesRead != 4) {
						AppLogger.forTag("InputOutputThreads").error("read returned " + bytesRead + " while expecting 4");
						break;
					}
					var bytesToRead = frameHandler.getFrameSizeToRead(frameBuffer, 4);
					// A negative size, or one larger than the space after the header, ends the
					// reader. For example, a header giving 100 reads bytes 4 to 103 and enqueues
					// 104 bytes.
					if (bytesToRead < 0 || bytesToRead > frameBuffer.length - 4) {
						AppLogger.forTag("InputOutputThreads").error("invalid frame size " + bytesToRead);
						break;
					}
					var actualBytes = this.readFully(frameBuffer, 4, bytesToRead);
					if (actualBytes != bytesToRead) {
						AppLogger.forTag("InputOutputThreads").error("read returned " + actualBytes + " while expecting " + bytesToRead);
						break;
					}
                    // 将 4 + length 长度的数据放入到队列里面
					if (!((TransportConnection)this.owner).closed.get()) {
						frameHandler.enqueueIncomingFrame(frameBuffer, 4 + bytesToRead);
					}
				}

				// Called on every exit from the loop, whether by close, short read or bad size.
				frameHandler.readerTerminated();
				break;
			case 1:
			{
				var connCtx = (TransportConnection)this.owner;

				android.os.Process.setThreadPriority(-19);
				frameBuffer = new byte[65544];

				try {
					while (!connCtx.closed.get()) {
						var bytesRead = connCtx.handler.dequeueOutgoingFrame(frameBuffer);
						// A zero length from the handler is the signal to stop writing.
						if (bytesRead == 0) {
							AppLogger.forTag("InputOutputThreads").error("Writer thread shutting down.");
							break;
						}

						int i = 0;
						// This makes a single attempt. A successful write, a close or a missing
						// peer breaks with i at 0, while a caught IOException lets i reach 1,
						// which raises the IOException handled below.
						for(; i < 1; ++i) {
							if (connCtx.closed.get()) {
								break;
							}

							try {
								var peer = connCtx.peer;
								if (peer == null) {
									break;
								}
								var linkConnection = ((SessionTransport)peer).connectionHolder.connection;
								if (linkConnection != null) {
									linkConnection.device.stream.write(frameBuffer, bytesRead);
								}
								break;
							} catch (IOException ioException) {
								ioException.printStackTrace();
							}
						}

						if (i >= 1) {
							throw new IOException("max retry reached");
						}
					}
				} catch (IOException e) {
					AppLogger.forTag("InputOutputThreads").error("Caught exception on write. Exiting." + e);
					connCtx.close();
					connCtx.handler.onIoError();
				}
				break;
			}
			default:
			{
				var logger = AppLogger.forTag("TcpConnection");
				var listener = (TcpServer)this.owner;
				
				logger.info("Listening on: " + listener.serverSocket);

				try {
					// Blocks until one client connects, and the thread then ends, so each such
					// IoThread accepts at most one connection.
					var transport = new TcpTransport(listener.serverSocket.accept());
					
					var callback = listener.callback;
					if (callback != null) {
						callback.onTransportConnected(transport);
					}
				} catch (IOException e) {
					Log.e("TcpConnection", "Can't listen to socket: " + e);
					
					var callback = listener.callback;
					if (callback != null) {
						callback.onTransportDisconnected();
					}
				}
			}
		}
	}
}
