/*
 * A fixed 32768-byte buffer; position and limit both start at 0, which means it is empty, and
 * source is the stream it is filled from.
 */
package app.io;

/**
 * Bytes read ahead from a stream: buffer[position..limit) are not yet handed out. A 16 KiB read
 * lands after up to 16 KiB already buffered, hence twice that size.
 */
public final class ReadBuffer {
	public final byte[] buffer = new byte[32768];
	public int position;
	public int limit;
	public final Object source;

	public ReadBuffer(Object source) {
		this.source = source;
	}
}
