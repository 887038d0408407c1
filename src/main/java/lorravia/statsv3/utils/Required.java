/*
 * Marks a field that ModelValidator rejects when null; runtime retention lets reflection see it.
 */
package lorravia.statsv3.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Required {
}
