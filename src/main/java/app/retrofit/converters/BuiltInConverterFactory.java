/*
 * Retrofit converter factory for String, the eight primitive types and their boxed forms. For a
 * response body it returns one shared converter per type, and each converter parses the body text.
 * For a request body, every one of those types is sent as plain text through one shared converter.
 * Any other type gets null, which lets Retrofit ask the next registered factory.
 */
package app.retrofit.converters;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.annotation.Nullable;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class BuiltInConverterFactory extends Converter.Factory {
    public static BuiltInConverterFactory create() {
        return new BuiltInConverterFactory();
    }

    /**
     * Private, so instances come only from create().
     */
    private BuiltInConverterFactory() {
    }

    @Override public @Nullable Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                                         Annotation[] annotations, Retrofit retrofit) {
        // Compares by identity against Class objects, so only these exact raw classes match. A
        // parameterized or wildcard Type never matches here. The primitive and boxed forms of a
        // type share one converter.
        if (type == String.class) {
            return StringResponseConverter.INSTANCE;
        } else if (type == Boolean.class || type == boolean.class) {
            return BooleanResponseConverter.INSTANCE;
        } else if (type == Byte.class || type == byte.class) {
            return ByteResponseConverter.INSTANCE;
        } else if (type == Character.class || type == char.class) {
            return CharacterResponseConverter.INSTANCE;
        } else if (type == Double.class || type == double.class) {
            return DoubleResponseConverter.INSTANCE;
        } else if (type == Float.class || type == float.class) {
            return FloatResponseConverter.INSTANCE;
        } else if (type == Integer.class || type == int.class) {
            return IntegerResponseConverter.INSTANCE;
        } else if (type == Long.class || type == long.class) {
            return LongResponseConverter.INSTANCE;
        } else if (type == Short.class || type == short.class) {
            return ShortResponseConverter.INSTANCE;
        }
        return null;
    }

    @Override public @Nullable Converter<?, RequestBody> requestBodyConverter(Type type,
                                                                      Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Accepts the same types as the response side. Each value is sent through String.valueOf,
        // so an int 42 becomes the body "42".
        if (type == String.class
                || type == boolean.class
                || type == Boolean.class
                || type == byte.class
                || type == Byte.class
                || type == char.class
                || type == Character.class
                || type == double.class
                || type == Double.class
                || type == float.class
                || type == Float.class
                || type == int.class
                || type == Integer.class
                || type == long.class
                || type == Long.class
                || type == short.class
                || type == Short.class) {
            return PlainTextRequestConverter.INSTANCE;
        }
        return null;
    }
}
