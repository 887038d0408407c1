package codec;

/**
 * Writes values in a format; session.ReadOnlySession is one.
 */
public interface Writer {
}
