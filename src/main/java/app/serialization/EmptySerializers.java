/*
 * Holds one shared zero-length Serializer array that callers can reuse.
 */
package app.serialization;

import core.Serializer;

public final class EmptySerializers {
    public static final Serializer<?>[] EMPTY_SERIALIZERS = new Serializer[0];
}
