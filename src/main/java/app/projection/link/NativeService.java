/*
 * Adds native creation from an id and a receiver handle, and reports whether it succeeded.
 */
package app.projection.link;

public interface NativeService extends NativeResource {
	boolean create(int id, long receiver);
}
