/*
 * Reads from and writes to a USB accessory through the file descriptor that UsbManager opens for
 * it. Reads are served first from a ReadBuffer, whose buffer, position and limit this class
 * updates directly. Writes go straight to the output stream. Once close() runs, open is false and
 * both read and write throw.
 */
package app.usb;

import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import app.io.ReadBuffer;
import logging.AppLogger;
import app.projection.ProjectionCallbacks;
import app.transport.Transport;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 功能： USB
 **/
public final class UsbAccessoryTransport implements Transport {

	public final FileInputStream inputStream;
	public final FileOutputStream outputStream;
	public final ParcelFileDescriptor parcelFileDescriptor;
	public boolean open;

	public final ReadBuffer readBuffer;

	public UsbAccessoryTransport(UsbManager manager, UsbAccessory accessory) throws IOException {
		readBuffer = new ReadBuffer(new ProjectionCallbacks(9, this));
		try {
			// An IllegalArgumentException from opening and a null descriptor both surface as the
			// same IOException.
			parcelFileDescriptor = manager.openAccessory(accessory);
		} catch (IllegalArgumentException e) {
			throw new IOException("Unable to open USB accessory");
		}
		if (parcelFileDescriptor == null) {
			throw new IOException("Unable to open USB accessory");
		}
		FileDescriptor fd = parcelFileDescriptor.getFileDescriptor();
		outputStream = new FileOutputStream(fd);
		inputStream = new FileInputStream(fd);
		open = true;
	}

	@Override
	public int read(byte[] buf, int off, int len) throws IOException {
		if (!open) {
			throw new IOException("Connection was closed.");
		}
		final int requested = len;
		ReadBuffer reader = readBuffer;
		// Example: with 10 bytes buffered and 4 requested, it copies 4, advances position and
		// returns. With 30 requested, it copies the 10, leaves 20 to fetch and empties the buffer.
		int remaining = reader.limit - reader.position;
		byte[] input = reader.buffer;
		if (remaining > 0) {
			System.arraycopy(input, reader.position, buf, off, Math.min(len, remaining));
			if (remaining >= len) {
				reader.position += len;
				return len;
			}
			off += remaining;
			len -= remaining;
		}
		reader.limit = 0;
		reader.position = 0;
		final Thread currentThread = Thread.currentThread();
		UsbAccessoryTransport transport =
				(UsbAccessoryTransport) ((ProjectionCallbacks) reader.source).target;
		// 大块数据直接读入目标数组
		while (len > 16384) {
			if (currentThread.isInterrupted()) {
				throw new IOException("interrupted");
			}
			final int n = transport.inputStream.read(buf, off, len);
			if (n > 0) {
				off += n;
				len -= n;
			} else if (n < 0) {
				throw new IOException("read failed " + n);
			}
		}
		// 剩余数据先读入缓冲区
		while (len > reader.limit) {
			if (currentThread.isInterrupted()) {
				throw new IOException("interrupted");
			}
			final int n = transport.inputStream.read(input, reader.limit, 16384);
			if (n > 0) {
				reader.limit += n;
			} else if (n < 0) {
				throw new IOException("read failed " + n);
			} else Log.wtf("UsbInputReader", "read data return 0");
		}
		System.arraycopy(input, 0, buf, off, len);
		reader.position += len;
		// The full requested count is returned, so short reads never reach the caller.
		return requested;
	}

	@Override
	public void write(byte[] data, int len) throws IOException {
		if (!open) {
			throw new IOException("Connection was closed.");
		}
		outputStream.write(data, 0, len);
	}

	@Override
	public int getType() {
		return 1;
	}

	@Override
	public void close() {
		// Close the accessory
		try {
			inputStream.close();
			outputStream.close();
			// The descriptor is closed last. An IOException from any close skips the later closes
			// and is only logged.
			parcelFileDescriptor.close();
		} catch (IOException e) {
			AppLogger.forTag("UsbAccessoryTransport").error("Can't close USB accessory: " + e);
		}
		open = false;
	}

}
