package app.http;

/**
 * The media type a content codec (app.codec.ContentCodec) encodes a body to.
 */
public interface ContentType {
}
