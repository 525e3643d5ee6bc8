/*
 * Created once per connection. The constructor ensures the shared PolicyManager instance exists
 * and keeps a reference to it. The dispatcher is kind 0 with this session as target, which is what
 * CallbackDispatcher's casts expect. release does nothing until controller is set; after that it
 * stops the GalReceiver if there is one and asks both hub threads to quit.
 */
package app.connection;

import android.os.HandlerThread;

import app.common.Hub;

import app.policy.PolicyManager;
import app.projection.link.ProjectionSession;

/**
 * One connection's projection session: its state handler, the protocol session (controller), the
 * dispatcher that the protocol library starts the transport with, and the policy in force.
 */
public final class ConnectionSession {
    public SessionHandler handler;
    public ProjectionSession controller;
    public final CallbackDispatcher dispatcher = new CallbackDispatcher(0, this);
    public final PolicyManager policyManager;

    public ConnectionSession() {
        // The screens create the policy first; a session without a screen creates it here.
        synchronized (PolicyManager.class) {
            if (PolicyManager.instance == null) {
                PolicyManager.instance = new PolicyManager(0);
            }
        }
        this.policyManager = PolicyManager.instance;
    }

    /**
     * Stops the protocol library and the session's two handler threads.
     */
    public void release() {
        if (this.controller == null) {
            return;
        }
        if (this.controller.galReceiver != null) {
            this.controller.galReceiver.stop();
        }
        Hub hub = this.controller.hub;
        if (hub != null) {
            ((HandlerThread) ((Hub) hub.a).c).quitSafely();
            ((HandlerThread) ((Hub) hub.c).c).quitSafely();
        }
    }
}
