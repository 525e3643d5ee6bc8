/*
 * Adapts a native vendor extension to NativeService, building it with VendorCallbacks that hold
 * this channel and passing create, destroy and native-instance lookup to it.
 */
package app.projection.link;

import app.common.Hub;
import com.car.autolink.module.protocal.eightthree.project.VendorExtension;
import vendor.VendorCallbacks;

public final class VendorChannel implements NativeService {
	public final Hub hub;
	public final VendorExtension extension;

	public VendorChannel(Hub hub) {
		this.hub = hub;
		// The callbacks get this channel, so vendor events can reach the hub.
		var callbacks = new VendorCallbacks(this);
		this.extension = new VendorExtension(callbacks);
	}

	@Override
	public final boolean create(int id, long receiver) {
		return this.extension.create(id, receiver);
	}

	@Override
	public final void destroy() {
		this.extension.destroy();
	}

	@Override
	public final long getNativeInstance() {
		return this.extension.getNativeInstance();
	}
}
