/*
 * Holds the same mutable VideoConfig object it was given, so fields changed on it later show
 * through.
 */
package events;

import settings.VideoConfig;

/**
 * A video session is starting with config.
 */
public final class VideoConfigChangedEvent {
    public final VideoConfig config;

    public VideoConfigChangedEvent(VideoConfig config) {
        this.config = config;
    }
}
