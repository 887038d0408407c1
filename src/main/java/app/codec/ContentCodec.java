/*
 * Two-way body codec in continuation form: decodeFrom reads a channel into an object for a charset
 * and body type, and encodeTo turns data into OutgoingContent for a content type.
 */
package app.codec;

import io.ktor.utils.io.ByteReadChannel;

import java.nio.charset.Charset;

import app.types.BodyType;

import kotlin.coroutines.Continuation;
import app.http.ContentType;
import app.http.OutgoingContent;

public interface ContentCodec {
	Object decodeFrom(Charset charset, BodyType bodyType, ByteReadChannel readChannel, Continuation<Object> continuation) ;

	Object encodeTo(ContentType out, Charset charset, BodyType bodyType, Object data, Continuation<? super OutgoingContent> continuation);
}
