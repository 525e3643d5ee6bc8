/*
 * Wraps a native Bluetooth endpoint as a NativeService, forwarding create, instance lookup and
 * teardown to it while keeping the callbacks and hub it was built with.
 */
package app.projection.link;

import app.common.Hub;
import app.projection.ProjectionCallbacks;
import com.car.autolink.module.protocal.eightthree.project.BluetoothEndpoint;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import settings.BluetoothCallbacks;

public final class BluetoothChannel implements NativeService {
	public final BluetoothCallbacks callbacks;
	public final Hub hub;
	public final BluetoothEndpoint endpoint;
	public final PairingRequestTask pairingTask;
	public String macAddress;
	public ScheduledThreadPoolExecutor executor;

	public BluetoothChannel(BluetoothCallbacks callbacks, Hub hub) {
		this.pairingTask = new PairingRequestTask(this);
		this.callbacks = callbacks;
		this.hub = hub;
		var procCallbacks = new ProjectionCallbacks(4, this);
		this.endpoint = new BluetoothEndpoint(procCallbacks);
	}

	@Override
	public final void destroy() {
		// The executor is optional; shutdownNow interrupts its running tasks, and clearing the
		// field makes a second destroy skip it before the endpoint is torn down again.
		if (this.executor != null) {
			this.executor.shutdownNow();
			this.executor = null;
		}

		this.endpoint.destroy();
	}

	@Override
	public final boolean create(int id, long receiver) {
		return this.endpoint.create(id, receiver);
	}

	@Override
	public final long getNativeInstance() {
		return this.endpoint.getNativeInstance();
	}
}
