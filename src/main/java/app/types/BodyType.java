package app.types;

/**
 * The declared type of a body that a content codec (app.codec.ContentCodec) reads or writes; it is
 * also kept under app.context.BodyTypeAttributes' key.
 */
public interface BodyType {
}
