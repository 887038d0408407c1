package codec;

/**
 * Reads the elements of a structured value (object, list) one after another; session.DuplexSession
 * is one.
 */
public interface CompositeReader {
}
