/*
 * Stores the VendorChannel reference once in a final field and adds no behaviour of its own.
 */
package vendor;

import app.projection.link.VendorChannel;

/**
 * The callbacks the vendor extension is built with, for channel.
 */
public final class VendorCallbacks {
    public final VendorChannel channel;

    public VendorCallbacks(VendorChannel channel) {
        this.channel = channel;
    }
}
