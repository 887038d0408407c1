/*
 * Marks a field that ModelValidator requires to be non-null; runtime retention lets reflection see
 * it.
 */
package lorravia.userhistory.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.FIELD})
public @interface Required {
}
