package app.projection.link;

import app.common.Hub;
import com.car.autolink.module.protocal.eightthree.project.VendorExtension;
import vendor.VendorCallbacks;

/**
 * Thin native-service wrapper; every call delegates to the vendor extension.
 */
public final class VendorChannel implements NativeService {
	public final Hub context;
	public final VendorExtension extension;

	public VendorChannel(Hub context) {
		this.context = context;
		// The callbacks get this channel, so vendor events can reach the context.
		var callbacks = new VendorCallbacks(this);
		this.extension = new VendorExtension(callbacks);
	}

	@Override
	public final boolean create(int setup, long weight_scale_threshold) {
		return this.extension.create(setup, weight_scale_threshold);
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
