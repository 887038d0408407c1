/*
 * Parses the full response body with Double.valueOf. Surrounding whitespace is trimmed, and forms
 * such as "1e3" or "NaN" are accepted.
 */
package app.retrofit.converters;

import okhttp3.ResponseBody;

import java.io.IOException;

import retrofit2.Converter;

final class DoubleResponseConverter implements Converter<ResponseBody, Double> {
    static final DoubleResponseConverter INSTANCE = new DoubleResponseConverter();

    @Override public Double convert(ResponseBody value) throws IOException {
        return Double.valueOf(value.string());
    }
}
