// Stand-in for what the head unit protocol library's services (Bluetooth endpoint, video source,
// input sink, vendor extension) share, which no registry serves: it records the app's calls in
// order and, once the receiver it is registered with runs the transport, sends each as a frame.
package com.car.autolink.module.protocal.eightthree.project;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class NativeEndpoint {
    /** Each endpoint by its native instance, by which the receiver finds a registered service's. */
    static final Map<Long, NativeEndpoint> INSTANCES = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong();
    public final long nativeInstance = NEXT.incrementAndGet();
    public final List<String> sent = Collections.synchronizedList(new ArrayList<>());
    public GalReceiver receiver;

    public NativeEndpoint() {
        INSTANCES.put(nativeInstance, this);
    }

    void record(String call) {
        sent.add(call);
        if (receiver != null) {
            receiver.frame(call);
        }
    }

    public boolean create(int id, long receiver) {
        record("create " + id);
        return true;
    }

    public void destroy() {
        record("destroy");
        INSTANCES.remove(nativeInstance);
    }

    public long getNativeInstance() {
        return nativeInstance;
    }
}
