/*
 * Checks by reflection that every field marked @Required on a model, including fields declared in
 * its superclasses, holds a non-null value. validate() gathers the fields through getAllFields and
 * tests each one with validateRequiredField, stopping at the first failure so that only one
 * missing field is logged.
 */
package lorravia.statsv3.utils;

import android.util.Log;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ModelValidator {

    private Object model;

    public ModelValidator(@NonNull Object model) {
        this.model = model;
    }

    /**
     * Walks from the given class up through each superclass to Object, so private fields inherited
     * from parent classes are checked as well.
     */
    private List<Field> getAllFields(Class clazz) {
        final List<Field> fieldList = new ArrayList<>();

        do {
            Collections.addAll(fieldList, clazz.getDeclaredFields());
            clazz = clazz.getSuperclass();
        } while (clazz != null);

        return fieldList;
    }

    private boolean validateRequiredField(Field field) {
        if (field.isAnnotationPresent(Required.class)) {
            field.setAccessible(true);
            Object fieldValue;
            try {
                fieldValue = field.get(model);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return false;
            }
            if (null == fieldValue) {
                // Names the declaring class, so an unset ViewDetail title logs "ViewDetail : title
                // field is required".
                Log.e(Util.TAG, String.format("%s : %s field is required", field.getDeclaringClass().getSimpleName(), field.getName()));
                return false;
            }
        }

        return true;
    }

    public boolean validate() {
        if (null == this.model) {
            Log.e(Util.TAG, "Model cannot be null");
            return false;
        }

        for (Field field : getAllFields(this.model.getClass())) {
            if (!validateRequiredField(field)) {
                return false;
            }
        }

        return true;
    }
}
