/*
 * Reads and writes may throw IOException, close declares none, and getType tells the two link
 * kinds apart.
 */
package app.transport;

import java.io.IOException;

/**
 * A byte link to the head unit: type 1 is the USB accessory, type 2 a TCP socket.
 */
public interface Transport {
	int read(byte[] buf, int off, int len) throws IOException;

	void write(byte[] data, int len) throws IOException;

	int getType();

	void close();
}
