package app.projection.link;

/**
 * Thin native-service wrapper; every call delegates to the vendor extension.
 */
public final class VendorChannel implements app.projection.link.NativeService {
	public final app.common.Hub context;
	public final com.car.autolink.module.protocal.eightthree.project.VendorExtension extension;

	public VendorChannel(app.common.Hub context) {
		this.context = context;
		// The callbacks get this channel, so vendor events can reach the context.
		var callbacks = new vendor.VendorCallbacks(this);
		this.extension = new com.car.autolink.module.protocal.eightthree.project.VendorExtension(callbacks);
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
