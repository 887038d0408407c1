package attributes;

/**
 * The typed key of one attribute; T is the type of the value stored under it. Two keys are the
 * same key only when they are the same instance, whatever their names.
 */
public final class AttributeKey<T> {

    private final String name;

    public AttributeKey(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "AttributeKey: " + name;
    }
}
