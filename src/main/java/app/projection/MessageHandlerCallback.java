/*
 * Routes Android Handler messages for the projection link, and kind decides how. With kind 0, a
 * message whose what is 2 hands its ProtocolEvent to the ProjectionEventDispatcher held in the
 * Hub's field a. With any other kind, a message whose what is 1 carries a ProtocolMessage. The
 * session is reached through the dispatcher in the Hub's field b, that dispatcher hub's field d (a
 * ProjectionCallbacks) and that object's target. The message type then decides which EventBus
 * event is posted or which session field changes. handleMessage returns false on every path, so
 * the Handler's own handleMessage still runs afterwards.
 */
package app.projection;

import android.os.Handler;
import android.os.Message;

import app.common.Hub;

import events.ProjectionByeEvent;
import events.ProjectionDataEvent;
import events.ProjectionFocusEvent;
import events.ProjectionResumeEvent;
import events.ProjectionStatusEvent;
import events.ProjectionStopEvent;

import logging.AppLogger;

import org.greenrobot.eventbus.EventBus;

import protocol.BluetoothDiscoveryEvent;
import protocol.BluetoothPairingEvent;
import protocol.ConnectionStatusEvent;
import protocol.ProtocolEvent;
import protocol.ProtocolMessage;
import protocol.VideoConfigEvent;
import protocol.VideoFocusEvent;

import app.projection.link.ProjectionSession;

public final class MessageHandlerCallback implements Handler.Callback {
    /**
     * Picks the branch in handleMessage: 0 forwards protocol events, and every other value handles
     * protocol messages.
     */
    public final int kind;
    /**
     * Cast to Hub in both branches, so it must be a Hub whatever kind is.
     */
    public final Object target;

    public MessageHandlerCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (this.kind) {
            case 0:
                Hub holder = (Hub) this.target;
                // Only what 2 is forwarded; any other code is dropped by this branch.
                if (msg.what == 2) {
                    ((ProjectionEventDispatcher) holder.a).onEvent((ProtocolEvent) msg.obj);
                }
                return false;
            default:
                if (msg.what == 1) {
                    ProjectionEventDispatcher dispatcher = (ProjectionEventDispatcher) ((Hub) this.target).b;
                    ProtocolMessage data = (ProtocolMessage) msg.obj;
                    // Each of these casts throws ClassCastException if a field holds another type,
                    // so the hub's field d and its target must be wired before messages arrive.
                    ProjectionCallbacks callbacks = (ProjectionCallbacks) dispatcher.hub.d;
                    ProjectionSession session = (ProjectionSession) callbacks.target;
                    // Each handled type posts a bus event or updates the session. Types not
                    // listed, 14 among them, have no effect.
                    switch (data.getType()) {
                        case 1:
                            // Statuses 1, 3 and 4 only log, 7 ends the link, and every other
                            // status is ignored.
                            switch (((ConnectionStatusEvent) data).status) {
                                case 1:
                                    AppLogger.forTag("e").debug("connection start");
                                    break;
                                case 3:
                                    AppLogger.forTag("e").debug("probe start");
                                    break;
                                case 4:
                                    AppLogger.forTag("e").debug("probe success");
                                    break;
                                case 7:
                                    // The bye-bye request goes to the car first, and only then is
                                    // ProjectionByeEvent posted for local listeners.
                                    session.galReceiver.sendByeByeRequest(1);
                                    EventBus.getDefault().post(new ProjectionByeEvent());
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 2:
                            BluetoothPairingEvent bondData = (BluetoothPairingEvent) data;
                            EventBus.getDefault().post(new ProjectionStatusEvent(bondData.address, bondData.paired));
                            break;
                        case 10:
                            VideoFocusEvent focusChange = (VideoFocusEvent) data;
                            EventBus.getDefault().post(new ProjectionDataEvent(focusChange.focus));
                            break;
                        case 11:
                            EventBus.getDefault().post(new ProjectionStopEvent());
                            break;
                        case 12:
                            // The reply is built from the session's orientation and rotation. The
                            // incoming message's content is not read.
                            VideoConfigEvent orientationAnswer = new VideoConfigEvent(session.orientation, session.rotation);
                            session.hub.sendEvent(orientationAnswer);
                            break;
                        case 16:
                            session.macAddress = ((BluetoothDiscoveryEvent) data).address;
                            break;
                        case 17:
                            EventBus.getDefault().post(new ProjectionFocusEvent());
                            break;
                        case 18:
                            EventBus.getDefault().post(new ProjectionResumeEvent());
                            break;
                        default:
                            break;
                    }
                }
                return false;
        }
    }
}
