// Stand-in for what the head unit protocol library's services (Bluetooth endpoint, video source,
// input sink, vendor extension) share, which no registry serves: it records the app's calls in
// order.
package com.car.autolink.module.protocal.eightthree.project;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NativeEndpoint {
    public final List<String> sent = Collections.synchronizedList(new ArrayList<>());

    public boolean create(int id, long receiver) {
        sent.add("create " + id);
        return true;
    }

    public void destroy() {
        sent.add("destroy");
    }

    public long getNativeInstance() {
        return System.identityHashCode(this);
    }
}
