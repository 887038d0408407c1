/*
 * Exposes one shared, process-wide attribute key under which a BodyType value is stored in and
 * read from attribute collections.
 */
package app.context;

import attributes.AttributeKey;

import app.types.BodyType;

public final class BodyTypeAttributes {
    private static final AttributeKey<BodyType> BODY_TYPE_KEY =
        new AttributeKey<BodyType>("BodyTypeAttributeKey");

    public static final AttributeKey<BodyType> getBodyTypeKey() {
        return BODY_TYPE_KEY;
    }
}
