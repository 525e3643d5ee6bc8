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
 * ProjectionCallbacks held in state. Every event path takes session.lock and forwards nothing
 * while session.active is true.
 */
public final class ProjectionEventDispatcher {
    public final Hub state;

    public ProjectionEventDispatcher(Hub holder) {
        this.state = holder;
    }

    /**
     * States 1 and 3 stop the receiver if there is one. State 2 starts it. State 4 tears the
     * session down. Any other state is ignored.
     */
    public void onStateChanged(ProtocolStateEvent event) {
        ProjectionCallbacks workflow = (ProjectionCallbacks) this.state.d;
        ProjectionSession session = (ProjectionSession) workflow.target;
        switch (event.state) {
            case 1:
                AppLogger.forTag("e").debug("PROTOCOL_UNRECOVERABLE_ERROR");
                if (session.galReceiver != null) {
                    session.galReceiver.stop();
                }
                session.messageListener.onDisconnected();
                return;
            case 2:
                // All four services are registered before start() and under the lock, so no event
                // is forwarded before the receiver runs with every channel. Clearing active opens
                // onEvent again.
                synchronized (session.lock) {
                    if (session.galReceiver != null) {
                        session.galReceiver.registerCarService(5, session.bluetooth);
                        session.galReceiver.registerCarService(4, session.videoChannel);
                        session.galReceiver.registerCarService(6, session.vendorChannel);
                        session.galReceiver.registerCarService(7, session.inputChannel);
                        session.galReceiver.start();
                    }
                    session.active = false;
                }
                session.context.sendMessage(new ConnectionStatusEvent(4));
                return;
            case 3:
                session.context.sendMessage(new ConnectionStatusEvent(5));
                // Status 5 is sent even when there is no receiver to stop.
                if (session.galReceiver != null) {
                    session.galReceiver.stop();
                    return;
                }
                return;
            case 4:
                // Resets the video channel, sets sessionCount to -1, and sets active so that
                // onEvent drops every later event until state 2 clears it.
                synchronized (session.lock) {
                    VideoChannel videoChannel = session.videoChannel;
                    videoChannel.sessionStarted = false;
                    videoChannel.sessionCount = -1;
                    videoChannel.handler.getClass();
                    EventBus.getDefault().post(new ProjectionErrorEvent());
                    if (session.galReceiver != null) {
                        session.galReceiver.destroyCarServices();
                        session.galReceiver.sendExitResponse();
                    }
                    session.active = true;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Types 1 and 2 go to the video channel. Types 3, 9, 10 and 11 are dispatched to the session.
     * Type 4 starts Bluetooth pairing. Other types are ignored.
     */
    public void onEvent(ProtocolEvent event) {
        ProjectionCallbacks workflow = (ProjectionCallbacks) this.state.d;
        int i = event.getType();
        // Becomes the channel's frameRate on a setup event: 1 when enabled, 2 when disabled.
        int frameRate = 2;
        if (i != 1 && i != 2) {
            if (i == 3) {
                synchronized (((ProjectionSession) workflow.target).lock) {
                    ProjectionSession session = (ProjectionSession) workflow.target;
                    if (!session.active) {
                        ProjectionSession.dispatchMessage(session, event);
                    }
                }
                return;
            }
            if (i == 4) {
                synchronized (((ProjectionSession) workflow.target).lock) {
                    ProjectionSession session2 = (ProjectionSession) workflow.target;
                    if (!session2.active) {
                        BluetoothChannel channel = session2.bluetooth;
                        channel.getClass();
                        if (event.getType() == 4) {
                            channel.callbacks.kind = ((ProtocolDataEvent) event).value;
                            // Only one executor is created. It runs pairingTask at once and then
                            // every 3 seconds, until onPairingResponse shuts it down and clears
                            // the field.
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
            switch (i) {
                case 9:
                case 10:
                case 11:
                    synchronized (((ProjectionSession) workflow.target).lock) {
                        ProjectionSession session3 = (ProjectionSession) workflow.target;
                        if (!session3.active) {
                            ProjectionSession.dispatchMessage(session3, event);
                        }
                    }
                    return;
            }
            return;
        }
        synchronized (((ProjectionSession) workflow.target).lock) {
            ProjectionSession session4 = (ProjectionSession) workflow.target;
            if (!session4.active) {
                VideoChannel channel3 = session4.videoChannel;
                channel3.getClass();
                int i3 = event.getType();
                VideoSource videoSource2 = channel3.source;
                if (i3 == 1) {
                    VideoFocusRequestEvent videoFocusRequestEvent2 = (VideoFocusRequestEvent) event;
                    // A focus request is passed on only after an enabled setup event has set
                    // frameRate to 1.
                    if (channel3.frameRate == 1) {
                        videoSource2.sendVideoFocusRequestNotifi(0, videoFocusRequestEvent2.mode, videoFocusRequestEvent2.reason);
                    }
                } else if (i3 == 2) {
                    boolean z2 = ((VideoSetupEvent) event).enabled;
                    if (z2) {
                        frameRate = 1;
                    }
                    channel3.frameRate = frameRate;
                    // The setup message is sent only on enable. Disabling just records frameRate
                    // 2.
                    if (z2) {
                        videoSource2.sendSetup(3);
                    }
                }
            }
        }
    }
}
