package core;

/**
 * A serializer of values of type T; app.serialization.GeneratedSerializer extends it with the
 * serializers of its children and type parameters.
 */
public interface Serializer<T> {
}
