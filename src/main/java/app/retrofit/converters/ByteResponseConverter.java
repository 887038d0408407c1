/*
 * Parses a whole response body as a decimal byte. Non-numeric text, surrounding whitespace or a
 * value outside -128..127 throws NumberFormatException.
 */
package app.retrofit.converters;

import okhttp3.ResponseBody;

import java.io.IOException;

import retrofit2.Converter;

final class ByteResponseConverter implements Converter<ResponseBody, Byte> {
    static final ByteResponseConverter INSTANCE = new ByteResponseConverter();

    @Override public Byte convert(ResponseBody value) throws IOException {
        return Byte.valueOf(value.string());
    }
}
