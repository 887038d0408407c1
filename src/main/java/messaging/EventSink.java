package messaging;

/**
 * Where a context owner (app.context.ContextOwner.getEvents()) raises its events.
 */
public interface EventSink {
}
