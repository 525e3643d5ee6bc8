// Stand-in for the head unit's protocol library (its receiver), which no registry serves. It decodes
// no protocol: it keeps what it is handed so that a caller in the car's role can drive it, records
// each call the app makes in order, and once the transport is started sends each call as one frame.
package com.car.autolink.module.protocal.eightthree.project;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.connection.CallbackDispatcher;
import app.projection.link.NativeService;
import messages.ReadRequestMessage;
import transport.FrameQueue;

public class GalReceiver {
    public final PhoneInfo phoneInfo;
    public final Object context;
    public final AppMessageListener listener;
    public final Map<Integer, NativeService> services = new LinkedHashMap<>();
    /** The app's calls, one line each, in order. */
    public final List<String> sent = Collections.synchronizedList(new ArrayList<>());
    /** Frames that came in, header included. */
    public final List<byte[]> received = Collections.synchronizedList(new ArrayList<>());
    public CallbackDispatcher dispatcher;
    public FrameQueue frames;

    public GalReceiver(PhoneInfo phoneInfo, Object context, AppMessageListener listener) {
        this.phoneInfo = phoneInfo;
        this.context = context;
        this.listener = listener;
    }

    private synchronized void record(String call) {
        sent.add(call);
        frame(call);
    }

    /** Sends a call as one frame once the transport runs. */
    synchronized void frame(String call) {
        if (frames != null) {
            frames.send(call.getBytes(StandardCharsets.UTF_8));
        }
    }

    public synchronized void startTransport(CallbackDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        record("startTransport");
        frames = dispatcher.startTransport(this);
        for (String call : sent) {
            frames.send(call.getBytes(StandardCharsets.UTF_8));
        }
    }

    public void registerCarService(int id, NativeService service) {
        services.put(id, service);
        record("registerCarService " + id);
        NativeEndpoint.INSTANCES.get(service.getNativeInstance()).receiver = this;
        service.create(id, 0L);
    }

    public void destroyCarServices() {
        record("destroyCarServices");
        for (NativeService service : services.values()) {
            service.destroy();
        }
        services.clear();
    }

    public void start() {
        record("start");
    }

    public void stop() {
        record("stop");
    }

    public void sendByeByeRequest(int reason) {
        record("sendByeByeRequest " + reason);
    }

    public void sendExitResponse() {
        record("sendExitResponse");
    }

    public void sendReadRequest(ReadRequestMessage request) {
        record("sendReadRequest " + Arrays.toString(request.values) + " " + request.index);
    }

    public void checkResult() {
        record("checkResult");
    }

    public void nativeSendScreenOrientationNotifi(int orientation, int rotation) {
        record("nativeSendScreenOrientationNotifi " + orientation + " " + rotation);
    }

    public void nativeSendScreenResolutionNotification(int width, int height, boolean landscape) {
        record("nativeSendScreenResolutionNotification " + width + " " + height + " " + landscape);
    }

    /** Car role: the library's state changed (2 link up, 3 stopped, 4 exit, 1 unrecoverable error). */
    public void reportState(int state) {
        dispatcher.onStateChanged(state);
    }

    /** A frame came in over the transport. */
    public void onFrame(byte[] frame) {
        received.add(frame);
    }

    /** The transport failed. */
    public void onTransportError() {
        listener.onDisconnected();
    }

    /** What the phone tells the car about itself. */
    public static class PhoneInfo {
        public final String manufacturer;
        public final String model;
        public final String version;
        public final String name;
        public final int width;
        public final int height;

        public PhoneInfo(String manufacturer, String model, String version, String name, int width, int height) {
            this.manufacturer = manufacturer;
            this.model = model;
            this.version = version;
            this.name = name;
            this.width = width;
            this.height = height;
        }
    }

    /** What the car tells the app. */
    public interface AppMessageListener {
        void onVersionCallback(short major, short minor);

        void onAutoRotationRequest(boolean isRotated);

        void onByeByeRequest(int reason);

        void onByeByeResponse();

        void onCarInfoCallback(String carEnergy, String carDppe, String carBrand, String carInfo, String sdkVersion, String phoneWorkMode, String batteryPercent, String remainDistance, String carModelSuffix, String carId, String carModel, int climateAcOn);

        void onDisconnected();

        void onUnrecoverableError(int error);
    }
}
