package codec;

/**
 * Writes the elements of a structured value (object, list) one after another;
 * session.ReadOnlySession is one.
 */
public interface CompositeWriter {
}
