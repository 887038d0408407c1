package messaging;

/**
 * The store of a context owner (app.context.ContextOwner.getStore()).
 */
public interface Store {
}
