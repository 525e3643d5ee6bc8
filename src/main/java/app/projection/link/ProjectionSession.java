package app.projection.link;

/**
 * Per-connection state shared by the channels and the receiver listener.
 */
public final class ProjectionSession {
	public static final int DEFAULT_FLAG = 0;
	public int sequence;
	public int pendingCount;
	public boolean active;
	public String macAddress;
	public final Object lock = new Object();
	public app.common.Hub context;
	public app.projection.link.VideoChannel videoChannel;
	public app.projection.link.VendorChannel vendorChannel;
	public app.projection.link.InputChannel inputChannel;
	public app.projection.link.BluetoothChannel bluetooth;
	public final app.projection.link.AppMessageAdapter messageListener;

	public com.car.autolink.module.protocal.eightthree.project.GalReceiver galReceiver;
	public transport.SessionTransport transport;
	public int deviceType;
	public app.connection.CallbackDispatcher dispatcher;
	public int sessionState;

	public ProjectionSession() {
		this.active = true;
		this.macAddress = "00:00:00:00:00:00";
		// The listener keeps a reference back to this session, so it reads the session's current
		// context when callbacks arrive.
		this.messageListener = new app.projection.link.AppMessageAdapter(this);
	}

	/**
	 * Needs galReceiver to be set. Types other than 3, 9 and 11 are ignored.
	 */
	public static void dispatchMessage(app.projection.link.ProjectionSession session, protocol.ProtocolEvent message) {
		var messageType = message.getType();

		switch(messageType) {
			case 3:
				var videoConfig = (protocol.VideoConfigEvent) message;
				session.galReceiver.nativeSendScreenOrientationNotifi(videoConfig.orientation, videoConfig.rotation);
				break;
			case 9:
				var readMessage = (messages.ReadRequestMessage) message;
				// Sends only while index is still inside values. For example, with 3 values and
				// index 3 it calls checkResult instead.
				if (readMessage.values != null && readMessage.values.length > readMessage.index) {
					session.galReceiver.sendReadRequest(readMessage);
				} else {
					session.galReceiver.checkResult();
				}
				break;
			case 11:
				var sizeNotification = (messages.ScreenResolutionMessage) message;
				session.galReceiver.nativeSendScreenResolutionNotification(
					sizeNotification.width,
					sizeNotification.height,
					sizeNotification.landscape
				);
		}
	}
}
