/*
 * Holds the state of one projection session, including its channels, transport, receiver and hub,
 * and routes protocol events to the GAL receiver. The static dispatcher forwards orientation,
 * read-request and screen-resolution events, so galReceiver must be set before any of those types
 * arrive.
 */
package app.projection.link;

import app.common.Hub;
import app.connection.CallbackDispatcher;
import com.car.autolink.module.protocal.eightthree.project.GalReceiver;
import messages.ReadRequestMessage;
import messages.ScreenResolutionMessage;
import protocol.ProtocolEvent;
import protocol.VideoConfigEvent;
import transport.SessionTransport;

public final class ProjectionSession {
	public static final int DEFAULT_FLAG = 0;
	public int rotation;
	public int orientation;
	public boolean active;
	public String macAddress;
	public final Object lock = new Object();
	public Hub hub;
	public VideoChannel videoChannel;
	public VendorChannel vendorChannel;
	public InputChannel inputChannel;
	public BluetoothChannel bluetooth;
	public final AppMessageAdapter messageListener;

	public GalReceiver galReceiver;
	public SessionTransport transport;
	public int deviceType;
	public CallbackDispatcher dispatcher;
	public int sessionState;

	public ProjectionSession() {
		this.active = true;
		this.macAddress = "00:00:00:00:00:00";
		// The listener keeps a reference back to this session, so it reads the session's current
		// hub when callbacks arrive.
		this.messageListener = new AppMessageAdapter(this);
	}

	public static void dispatchMessage(ProjectionSession session, ProtocolEvent message) {
		var messageType = message.getType();

		// Only types 3, 9 and 11 are handled; any other type is ignored.
		switch(messageType) {
			case 3:
				var videoConfig = (VideoConfigEvent) message;
				session.galReceiver.nativeSendScreenOrientationNotifi(videoConfig.orientation, videoConfig.rotation);
				break;
			case 9:
				var readMessage = (ReadRequestMessage) message;
				// Sends a request while index points inside values, and otherwise finishes with
				// checkResult. For example, with three values an index of 2 sends a request and an
				// index of 3 calls checkResult.
				if (readMessage.values != null && readMessage.values.length > readMessage.index) {
					session.galReceiver.sendReadRequest(readMessage);
				} else {
					session.galReceiver.checkResult();
				}
				break;
			// This is the last case, so no break is needed.
			case 11:
				var sizeNotification = (ScreenResolutionMessage) message;
				session.galReceiver.nativeSendScreenResolutionNotification(
					sizeNotification.width,
					sizeNotification.height,
					sizeNotification.landscape
				);
		}
	}
}
