/*
 * Checks an object by reflection: it gathers every field declared on the object's class and all
 * its superclasses, then reads each field marked @Required, which must be non-null. validate()
 * reports false for a null model or at the first missing field, logging an error under the library
 * tag.
 */
package lorravia.userhistory.utils;

import android.util.Log;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ModelValidator {
    private Object object;

    public ModelValidator(@NonNull Object object) {
        this.object = object;
    }

    private List<Field> getAllFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        do {
            // getDeclaredFields includes private fields but not inherited ones, hence the climb up
            // to Object.
            Collections.addAll(fields, type.getDeclaredFields());
            type = type.getSuperclass();

        } while (type != null);
        return fields;
    }

    private boolean validateRequiredField(@NonNull Field field) {
        boolean isValid = true;
        if (field.isAnnotationPresent(Required.class)) {
            // Lets private fields be read; a failed read still counts as invalid.
            field.setAccessible(true);
            Object object = null;
            try {
                object = field.get(this.object);
            } catch (IllegalAccessException e) {
                e.getLocalizedMessage();
                return false;
            }
            // A primitive such as a boolean comes back boxed and is never null, so @Required on it
            // always passes.
            if (object == null) {
                isValid = false;
                Log.e(Util.TAG, String.format("%s : %s field is required", field.getDeclaringClass().getSimpleName(), field.getName()));
            }
        }
        return isValid;
    }

    public boolean validate() {
        boolean isValid = true;
        if (object == null) {
            isValid = false;
            Log.e(Util.TAG, "Model cannot be null");
        } else {
            for (Field field : getAllFields(object.getClass())) {
                if (!validateRequiredField(field)) {
                    isValid = false;
                    break;
                }
            }
        }

        return isValid;
    }
}
