/*
 * Turns link-layer callbacks from the GAL receiver into app events. Rotation, goodbye, disconnect
 * and fatal-error callbacks are posted on the default EventBus, while car-info callbacks become
 * messages sent through the owning session's hub.
 */
package app.projection.link;

import com.car.autolink.module.protocal.eightthree.project.GalReceiver;
import events.AutoRotationEvent;
import events.ByeByeRequestEvent;
import events.DisconnectedEvent;
import events.ProjectionByeEvent;
import events.UnrecoverableErrorEvent;
import logging.AppLogger;
import messages.CarInfoEvent;
import org.greenrobot.eventbus.EventBus;
import protocol.ConnectionStatusEvent;

public final class AppMessageAdapter implements GalReceiver.AppMessageListener {
	public final ProjectionSession session;

	public AppMessageAdapter(ProjectionSession session) {
		this.session = session;
	}

	@Override
	public final void onVersionCallback(short major, short minor) {
	}

	@Override
	public final void onAutoRotationRequest(boolean isRotated) {
		EventBus.getDefault().post(new AutoRotationEvent(isRotated));
	}

	/**
	 * The reason code is not passed on, so every goodbye request posts the same event.
	 */
	@Override
	public final void onByeByeRequest(int reason) {
		EventBus.getDefault().post(new ByeByeRequestEvent());
	}

	@Override
	public final void onByeByeResponse() {
		EventBus.getDefault().post(new ProjectionByeEvent());
	}

	/**
	 * A null carEnergy is treated as a status report and sends ConnectionStatusEvent(2); any
	 * non-null value sends a new CarInfoEvent built without the callback's arguments.
	 */
	@Override
	public final void onCarInfoCallback(String carEnergy, String carDppe, String carBrand, String carInfo, String sdkVersion, String phoneWorkMode, String batteryPercent, String remainDistance, String carModelSuffix, String carId, String carModel, int climateAcOn) {
		if (carEnergy == null) {
			var evt = new ConnectionStatusEvent(2);
			this.session.hub.sendMessage(evt);
		} else {
			var evt = new CarInfoEvent();
			this.session.hub.sendMessage(evt);
		}
	}

	@Override
	public final void onDisconnected() {
		AppLogger.forTag("e").debug("onDisconnected");
		EventBus.getDefault().post(new DisconnectedEvent());
	}

	/**
	 * The error code is dropped, so subscribers only learn that an unrecoverable error occurred.
	 */
	@Override
	public final void onUnrecoverableError(int error) {
		EventBus.getDefault().post(new UnrecoverableErrorEvent());
	}
}
