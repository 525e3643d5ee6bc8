package app.projection.link;

import app.projection.ProjectionCallbacks;

/**
 * Wraps the Bluetooth endpoint as a native service and owns the executor that can schedule
 * pairingTask.
 */
public final class BluetoothChannel implements app.projection.link.NativeService {
	public final settings.BluetoothCallbacks callbacks;
	public final app.common.Hub context;
	public final com.car.autolink.module.protocal.eightthree.project.BluetoothEndpoint endpoint;
	public final app.projection.link.PairingRequestTask pairingTask;
	public java.lang.String deviceName;
	public java.util.concurrent.ScheduledThreadPoolExecutor executor;

	public BluetoothChannel(settings.BluetoothCallbacks callbacks, app.common.Hub context) {
		// Built before callbacks is assigned; this is fine because the task only reads callbacks
		// when it runs.
		this.pairingTask = new app.projection.link.PairingRequestTask(this);
		this.callbacks = callbacks;
		this.context = context;
		var procCallbacks = new ProjectionCallbacks(4, this);
		this.endpoint = new com.car.autolink.module.protocal.eightthree.project.BluetoothEndpoint(procCallbacks);
	}

	@Override
	public final void destroy() {
		// Stop scheduled work before the endpoint is destroyed. Nulling the executor keeps a
		// second destroy from shutting it down again.
		if (this.executor != null) {
			this.executor.shutdownNow();
			this.executor = null;
		}

		this.endpoint.destroy();
	}

	@Override
	public final boolean create(int setup, long weight_scale_threshold) {
		return this.endpoint.create(setup, weight_scale_threshold);
	}

	@Override
	public final long getNativeInstance() {
		return this.endpoint.getNativeInstance();
	}
}
