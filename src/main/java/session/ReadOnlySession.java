/*
 * Session contract that combines writer capabilities with access to its config.
 */
package session;

public interface ReadOnlySession extends codec.Writer, codec.CompositeWriter {
    public session.Config config();
}
