/*
 * Converts a response body that must be exactly one character into a Character.
 */
package app.retrofit.converters;

import okhttp3.ResponseBody;

import java.io.IOException;

import retrofit2.Converter;

final class CharacterResponseConverter implements Converter<ResponseBody, Character> {
    static final CharacterResponseConverter INSTANCE = new CharacterResponseConverter();

    @Override public Character convert(ResponseBody value) throws IOException {
        String src = value.string();
        // An empty body or a longer one is rejected with an IOException; for example, "ab" reports
        // length 2. Length counts UTF-16 code units.
        if (src.length() != 1) {
            throw new IOException("Expected body of length 1 for Character conversion but was " + src.length());
        }
        return src.charAt(0);
    }
}
