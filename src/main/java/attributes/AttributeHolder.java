package attributes;

/**
 * The attributes of a context owner (app.context.ContextOwner.getAttributes()), each under its
 * AttributeKey.
 */
public interface AttributeHolder {
}
