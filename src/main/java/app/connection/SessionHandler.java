/*
 * onStateChanged needs the manager's session, its controller and the controller's hub to be set.
 * It stores the state on the controller and forwards a ProtocolStateEvent to the dispatcher held
 * in the external thread holder's a slot.
 */
package app.connection;

import app.common.Hub;

import app.projection.ProjectionEventDispatcher;
import connection.ProtocolStateEvent;

/**
 * Hands the protocol library's state changes to the session's control dispatcher, keeping the
 * state on the session. The link coming up (state 2) cancels the start timeout.
 */
public final class SessionHandler {
    public final ConnectionManager manager;

    public SessionHandler(ConnectionManager manager) {
        this.manager = manager;
    }

    public void onStateChanged(int state) {
        // The link coming up makes the start timeout pointless; cancel(false) still lets a timeout
        // task that is already running finish.
        if (state == 2 && this.manager.timeoutFuture != null) {
            this.manager.timeoutFuture.cancel(false);
        }
        this.manager.session.controller.sessionState = state;
        Hub hub = this.manager.session.controller.hub;
        ((ProjectionEventDispatcher) ((Hub) hub.c).a).onStateChanged(new ProtocolStateEvent(state));
    }
}
