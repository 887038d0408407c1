/*
 * Extends Serializer with accessors for child serializers and type-parameter serializers. A static
 * helper supplies the shared empty array as the default child list.
 */
package app.serialization;

import core.Serializer;

public interface GeneratedSerializer<T> extends Serializer<T> {
    Serializer<?>[] childSerializers();

    Serializer<?>[] typeParametersSerializers();


    final class Defaults {
        // Default implementation: no serializers
        public static <T> Serializer<?>[] defaultChildSerializers(GeneratedSerializer<T> thiz) {
            return EmptySerializers.EMPTY_SERIALIZERS;
        }
    }
}
