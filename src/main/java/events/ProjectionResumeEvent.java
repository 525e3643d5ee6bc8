package events;

/**
 * The projection resumes: screen capture starts again.
 */
public final class ProjectionResumeEvent {
}
