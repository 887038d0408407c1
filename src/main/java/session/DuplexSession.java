/*
 * Session contract that combines reader capabilities with access to its config and settings.
 */
package session;

public interface DuplexSession extends codec.Reader, codec.CompositeReader {
    public session.Config config();
    public Settings settings();
    

}
