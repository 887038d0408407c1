/*
 * Checks that every field marked @Required on an object, including fields inherited from all
 * superclasses, holds a non-null value.
 */
package lorravia.stats.utils;

import android.util.Log;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ModelValidator {

    private Object model;

    public ModelValidator(@NonNull Object o) {
        this.model = o;
    }

    /**
     * Collects the declared fields of the class, then of each superclass up to Object, so private
     * fields of parents are included.
     */
    private List<Field> getAllFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        do {
            Collections.addAll(fields, type.getDeclaredFields());
            type = type.getSuperclass();
        } while (type != null);
        return fields;
    }

    /**
     * Fields without the annotation pass; primitive fields always pass because reading them yields
     * a boxed value.
     */
    private boolean validateRequiredField(Field field) {
        if (field.isAnnotationPresent(Required.class)) {
            field.setAccessible(true);
            try {
                Object value = field.get(model);
                if (value == null) {
                    Log.e(Util.TAG, String.format("%s : %s field is required", field.getDeclaringClass().getSimpleName(), field.getName()));
                    return false;
                }
            } catch (IllegalAccessException e) {
                e.getLocalizedMessage();
                return false;
            }
        }
        return true;
    }

    /**
     * Stops at the first missing field, logs its class and name under Util.TAG and returns false.
     */
    public boolean validate() {
        if (model == null) {
            Log.e(Util.TAG, "Model cannot be null");
            return false;
        }
        List<Field> fields = getAllFields(model.getClass());
        for (Field field : fields) {
            if (!validateRequiredField(field)) {
                return false;
            }
        }
        return true;
    }
}
