/*
 * Logs a warning under the ConnectionManager tag, then posts a DisconnectedEvent for the EventBus
 * subscribers to end the connection.
 */
package app.connection;

import org.greenrobot.eventbus.EventBus;

import events.DisconnectedEvent;
import logging.AppLogger;

/**
 * Ends a connection whose link did not come up within the start timeout.
 */
public final class TimeoutTask implements Runnable {
    @Override
    public void run() {
        AppLogger.forTag("ConnectionManager").warn("Link not up in time, disconnecting");
        EventBus.getDefault().post(new DisconnectedEvent());
    }
}
