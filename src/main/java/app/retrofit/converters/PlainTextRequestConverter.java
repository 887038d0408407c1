/*
 * Serializes any request value into a UTF-8 plain-text body using its string form.
 */
package app.retrofit.converters;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.IOException;

import retrofit2.Converter;

/** Always write the object to the body as a string. */
final class PlainTextRequestConverter<T> implements Converter<T, RequestBody> {
    /**
     * One Object-typed instance serves every supported type, because convert only calls
     * String.valueOf.
     */
    static final PlainTextRequestConverter<Object> INSTANCE = new PlainTextRequestConverter<>();
    private static final MediaType PLAIN_TEXT_TYPE = MediaType.parse("text/plain; charset=UTF-8");

    @Override public RequestBody convert(T value) throws IOException {
        // String.valueOf turns a null value into the four-character text "null".
        return RequestBody.create(PLAIN_TEXT_TYPE, String.valueOf(value));
    }

    private PlainTextRequestConverter() {
    }
}
