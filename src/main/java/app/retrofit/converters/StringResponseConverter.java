/*
 * Reads the whole response body into one String. ResponseBody.string() consumes the body, so it
 * can be read only once.
 */
package app.retrofit.converters;

import okhttp3.ResponseBody;

import java.io.IOException;

import retrofit2.Converter;

final class StringResponseConverter implements Converter<ResponseBody, String> {
    static final StringResponseConverter INSTANCE = new StringResponseConverter();

    @Override public String convert(ResponseBody value) throws IOException {
        return value.string();
    }
}
