/*
 * onStateChanged reacts to link state. State 1 stops the receiver and reports a disconnection, and
 * state 2 registers the car services, starts the receiver and reopens event flow. State 3 reports
 * status 5 and stops the receiver, and state 4 resets the video session, posts
 * ProjectionErrorEvent, tears the services down and blocks events. onEvent sorts events by type: 1
 * and 2 act on the video channel, 3 and 9 to 11 go to ProjectionSession.dispatchMessage, and 4
 * starts Bluetooth pairing retries. Within this class only states 2 and 4 change active, so events
 * are dropped from state 4 until the next state 2.
 */
package app.projection;

import app.common.Hub;

import com.car.autolink.module.protocal.eightthree.project.VideoSource;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import events.ProjectionErrorEvent;

import logging.AppLogger;

import org.greenrobot.eventbus.EventBus;

import protocol.ConnectionStatusEvent;
import protocol.ProtocolDataEvent;
import protocol.ProtocolEvent;
import protocol.VideoFocusRequestEvent;
import protocol.VideoSetupEvent;

import app.projection.link.BluetoothChannel;
import app.projection.link.ProjectionSession;
import app.projection.link.VideoChannel;
import connection.ProtocolStateEvent;

/**
 * Routes protocol state changes and protocol events to the ProjectionSession found through the
 * ProjectionCallbacks held in hub. Every event path takes session.lock and forwards nothing
 * while session.active is true.
 */
public final class ProjectionEventDispatcher {
    /**
     * Its field d must hold a ProjectionCallbacks whose target is the ProjectionSession; both
     * methods cast through it on every call.
     */
    public final Hub hub;

    public ProjectionEventDispatcher(Hub hub) {
        this.hub = hub;
    }

    public void onStateChanged(ProtocolStateEvent event) {
        ProjectionCallbacks callbacks = (ProjectionCallbacks) this.hub.d;
        ProjectionSession session = (ProjectionSession) callbacks.target;
        switch (event.state) {
            case 1:
                // Unlike states 2 and 4, this path takes no lock and leaves active unchanged.
                AppLogger.forTag("e").debug("PROTOCOL_UNRECOVERABLE_ERROR");
                if (session.galReceiver != null) {
                    session.galReceiver.stop();
                }
                session.messageListener.onDisconnected();
                return;
            case 2:
                synchronized (session.lock) {
                    if (session.galReceiver != null) {
                        // The four services are registered under ids 5, 4, 6 and 7 before start,
                        // and only when a receiver exists; active is cleared either way.
                        session.galReceiver.registerCarService(5, session.bluetooth);
                        session.galReceiver.registerCarService(4, session.videoChannel);
                        session.galReceiver.registerCarService(6, session.vendorChannel);
                        session.galReceiver.registerCarService(7, session.inputChannel);
                        session.galReceiver.start();
                    }
                    session.active = false;
                }
                // Sent after the lock is released. Status 4 is the value MessageHandlerCallback
                // logs as probe success.
                session.hub.sendMessage(new ConnectionStatusEvent(4));
                return;
            case 3:
                // Status 5 is reported before the receiver stops. It has no case in
                // MessageHandlerCallback's status switch.
                session.hub.sendMessage(new ConnectionStatusEvent(5));
                if (session.galReceiver != null) {
                    session.galReceiver.stop();
                    return;
                }
                return;
            case 4:
                synchronized (session.lock) {
                    VideoChannel videoChannel = session.videoChannel;
                    // Clearing the started flag means a later focus loss in
                    // videoFocusNotifCallback does not call stopSession on the ended session.
                    videoChannel.sessionStarted = false;
                    videoChannel.sessionCount = -1;
                    EventBus.getDefault().post(new ProjectionErrorEvent());
                    if (session.galReceiver != null) {
                        session.galReceiver.destroyCarServices();
                        session.galReceiver.sendExitResponse();
                    }
                    // From here every onEvent path finds active true and drops its event until
                    // state 2 clears it.
                    session.active = true;
                }
                return;
            default:
                return;
        }
    }

    public void onEvent(ProtocolEvent event) {
        ProjectionCallbacks callbacks = (ProjectionCallbacks) this.hub.d;
        int type = event.getType();
        // Becomes the channel's setupState on a setup event: 1 when enabled, 2 when disabled.
        int setupState = 2;
        // Types 1 and 2 skip this block and are handled on the video channel at the end.
        if (type != 1 && type != 2) {
            if (type == 3) {
                synchronized (((ProjectionSession) callbacks.target).lock) {
                    ProjectionSession session = (ProjectionSession) callbacks.target;
                    if (!session.active) {
                        ProjectionSession.dispatchMessage(session, event);
                    }
                }
                return;
            }
            if (type == 4) {
                synchronized (((ProjectionSession) callbacks.target).lock) {
                    ProjectionSession session = (ProjectionSession) callbacks.target;
                    if (!session.active) {
                        BluetoothChannel channel = session.bluetooth;
                        if (event.getType() == 4) {
                            channel.callbacks.pairingValue = ((ProtocolDataEvent) event).value;
                            // A running executor is reused, so repeated type 4 events only refresh
                            // pairingValue. A new one runs pairingTask at once and then every 3
                            // seconds, until onPairingResponse with result 0 shuts it down.
                            if (channel.executor == null) {
                                ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
                                channel.executor = scheduledThreadPoolExecutor;
                                scheduledThreadPoolExecutor.scheduleAtFixedRate(channel.pairingTask, 0L, 3L, TimeUnit.SECONDS);
                            }
                        }
                    }
                }
                return;
            }
            switch (type) {
                case 9:
                case 10:
                case 11:
                    synchronized (((ProjectionSession) callbacks.target).lock) {
                        ProjectionSession session = (ProjectionSession) callbacks.target;
                        if (!session.active) {
                            ProjectionSession.dispatchMessage(session, event);
                        }
                    }
                    return;
            }
            // Types other than 1 to 4 and 9 to 11 are ignored.
            return;
        }
        synchronized (((ProjectionSession) callbacks.target).lock) {
            ProjectionSession session = (ProjectionSession) callbacks.target;
            if (!session.active) {
                VideoChannel videoChannel = session.videoChannel;
                VideoSource videoSource = videoChannel.source;
                if (type == 1) {
                    VideoFocusRequestEvent focusRequest = (VideoFocusRequestEvent) event;
                    // A focus request is passed on only after an enabled setup event has set
                    // setupState to 1.
                    if (videoChannel.setupState == 1) {
                        // Forwards the request's mode and reason, with 0 as the first argument.
                        videoSource.sendVideoFocusRequestNotifi(0, focusRequest.mode, focusRequest.reason);
                    }
                } else if (type == 2) {
                    boolean enabled = ((VideoSetupEvent) event).enabled;
                    if (enabled) {
                        setupState = 1;
                    }
                    videoChannel.setupState = setupState;
                    // The setup message is sent only on enable. Disabling just records setupState
                    // 2.
                    if (enabled) {
                        videoSource.sendSetup(3);
                    }
                }
            }
        }
    }
}
