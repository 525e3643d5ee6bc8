/*
 * Frame sizing, queueing and error hooks called by the reader and writer I/O threads.
 */
package app.projection.link;

public interface FrameHandler {
	int dequeueOutgoingFrame(byte[] buffer);

	void enqueueIncomingFrame(byte[] frame, int length);

	int getFrameSizeToRead(byte[] header, int length);

	void onIoError();

	void readerTerminated();
}
