/*
 * Keeps the Configuration reference it was given, not a copy, so later changes to that object show
 * through.
 */
package events;

import android.content.res.Configuration;

/**
 * The phone's configuration changed while connected.
 */
public final class ConfigurationEvent {
    public final Configuration config;

    public ConfigurationEvent(Configuration config) {
        this.config = config;
    }
}
