/*
 * Exposes a native input sink as a NativeService: the sink is built with SinkCallbacks(21), and
 * create, destroy and getNativeInstance delegate straight to it.
 */
package app.projection.link;

import callbacks.SinkCallbacks;
import com.car.autolink.module.protocal.eightthree.project.InputSink;

public final class InputChannel implements NativeService {
	public final InputSink sink;
	
	public InputChannel() {
		var procCallbacks = new SinkCallbacks(21);
		this.sink = new InputSink(procCallbacks);
	}

	@Override
	public final boolean create(int id, long receiver) {
		return this.sink.create(id, receiver);
	}

	@Override
	public final void destroy() {
		this.sink.destroy();
	}

	@Override
	public final long getNativeInstance() {
		return this.sink.getNativeInstance();
	}
}
