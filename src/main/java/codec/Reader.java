package codec;

/**
 * Reads values in a format; session.DuplexSession is one.
 */
public interface Reader {
}
