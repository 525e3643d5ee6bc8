// Stand-in for the head unit protocol library's input sink, which no registry serves: it keeps the
// app's callbacks for a caller in the car's role and records the app's calls in order.
package com.car.autolink.module.protocal.eightthree.project;

public class InputSink extends NativeEndpoint {
    public final Object callbacks;

    public InputSink(Object callbacks) {
        this.callbacks = callbacks;
    }
}
