/*
 * Parses the full response body as a decimal long. Any content other than digits and one leading
 * sign throws NumberFormatException.
 */
package app.retrofit.converters;

import okhttp3.ResponseBody;

import java.io.IOException;

import retrofit2.Converter;

final class LongResponseConverter implements Converter<ResponseBody, Long> {
    static final LongResponseConverter INSTANCE = new LongResponseConverter();

    @Override public Long convert(ResponseBody value) throws IOException {
        return Long.valueOf(value.string());
    }
}
