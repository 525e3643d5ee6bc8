package events;

/**
 * The protocol library hit an unrecoverable error.
 */
public final class UnrecoverableErrorEvent {
}
