/*
 * Field annotation, kept at run time, that names the ValidationError rule FormValidator applies to
 * the field's view when it walks a screen by reflection.
 */
package validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an input field of a screen (a TextInputLayout, or a CheckBox for contract approval) with
 * the rule it must pass before the screen's form is sent. FormValidator reads it at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Validate {
    ValidationError value();
}
