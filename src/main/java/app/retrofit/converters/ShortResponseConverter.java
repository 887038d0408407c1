/*
 * Parses the full response body as a decimal short. Non-numeric text or a value outside
 * -32768..32767 throws NumberFormatException.
 */
package app.retrofit.converters;

import okhttp3.ResponseBody;

import java.io.IOException;

import retrofit2.Converter;

final class ShortResponseConverter implements Converter<ResponseBody, Short> {
    static final ShortResponseConverter INSTANCE = new ShortResponseConverter();

    @Override public Short convert(ResponseBody value) throws IOException {
        return Short.valueOf(value.string());
    }
}
