package app.http;

/**
 * A body ready to be sent, as a content codec (app.codec.ContentCodec) encodes it.
 */
public interface OutgoingContent {
}
