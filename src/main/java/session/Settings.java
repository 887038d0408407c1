package session;

/**
 * The settings of a duplex codec session (DuplexSession.settings()).
 */
public interface Settings {
}
