/*
 * Common teardown and native-handle access for objects backed by native code.
 */
package app.projection.link;

public interface NativeResource {
	void destroy();

	long getNativeInstance();
}
