package session;

/**
 * The configuration of a codec session (DuplexSession.config(), ReadOnlySession.config()).
 */
public interface Config {
}
