package app.projection.link;

/**
 * The far end a TransportConnection's reader and writer threads read from and write to.
 */
public interface TransportPeer {
}
