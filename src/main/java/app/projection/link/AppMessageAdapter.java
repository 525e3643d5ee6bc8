package app.projection.link;

public final class AppMessageAdapter implements com.car.autolink.module.protocal.eightthree.project.GalReceiver.AppMessageListener {
	public final app.projection.link.ProjectionSession session;

	public AppMessageAdapter(app.projection.link.ProjectionSession session) {
		this.session = session;
	}

	/**
	 * Version callbacks are ignored.
	 */
	@Override
	public final void onVersionCallback(short major, short minor) {
	}

	@Override
	public final void onAutoRotationRequest(boolean isRotated) {
		org.greenrobot.eventbus.EventBus.getDefault().post(new events.AutoRotationEvent(isRotated));
	}

	@Override
	public final void onByeByeRequest(int reason) {
		org.greenrobot.eventbus.EventBus.getDefault().post(new events.ByeByeRequestEvent());
	}

	@Override
	public final void onByeByeResponse() {
		org.greenrobot.eventbus.EventBus.getDefault().post(new events.ProjectionByeEvent());
	}

	@Override
	public final void onCarInfoCallback(String carEnergy, String carDppe, String carBrand, String carInfo, String sdkVersion, String phoneWorkMode, String batteryPercent, String remainDistance, String carModelSuffix, String carId, String carModel, int climateAcOn) {
		// A null carEnergy is reported as a status event. Otherwise a CarInfoEvent is posted
		// without any of the callback's fields.
		if (carEnergy == null) {
			var evt = new protocol.ConnectionStatusEvent(2);
			this.session.context.sendMessage(evt);
		} else {
			var evt = new messages.CarInfoEvent();
			this.session.context.sendMessage(evt);
		}
	}

	@Override
	public final void onDisconnected() {
		logging.AppLogger.forTag("e").debug("onDisconnected");
		org.greenrobot.eventbus.EventBus.getDefault().post(new events.DisconnectedEvent());
	}

	@Override
	public final void onUnrecoverableError(int error) {
		org.greenrobot.eventbus.EventBus.getDefault().post(new events.UnrecoverableErrorEvent());
	}
}
