/*
 * Parses the full response body as a decimal int. A decimal point, whitespace or a value beyond
 * the int range throws NumberFormatException.
 */
package app.retrofit.converters;

import okhttp3.ResponseBody;

import java.io.IOException;

import retrofit2.Converter;

final class IntegerResponseConverter implements Converter<ResponseBody, Integer> {
    static final IntegerResponseConverter INSTANCE = new IntegerResponseConverter();

    @Override public Integer convert(ResponseBody value) throws IOException {
        return Integer.valueOf(value.string());
    }
}
