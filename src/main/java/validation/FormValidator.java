/*
 * Validates annotated form views that it finds by reflection on a host object, usually a screen.
 * validate walks the host's class chain twice. The first pass only captures the text of the
 * PASSWORD_NEW layout; the second checks every visible, enabled field, so PASSWORD_CONFIRM can be
 * compared with it whatever the field order. check sets or clears each view's error as it goes,
 * and checking continues after a failure, so all errors show at once.
 */
package validation;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.ixrerel.blu.android.application.App;

import java.lang.reflect.Field;

/**
 * Checks the fields of a screen that carry Validate against their rules. A TextInputLayout that
 * fails shows the rule's message as its error, one that passes has its error cleared; a check box
 * (or a bare EditText) shows the message as the view's own error.
 */
public final class FormValidator {

    private FormValidator() {
    }

    /**
     * Checks every Validate field declared by the host's class and its superclasses. Fields not
     * set yet (null), not shown or disabled are skipped. Returns true when all checked fields pass.
     */
    public static boolean validate(Object host) {
        boolean valid = true;
        String newPassword = null;
        // Stops before Object. Subclass fields are read first, so when several PASSWORD_NEW
        // layouts exist, the last one found, in the topmost superclass, supplies the text.
        for (Class<?> type = host.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                Validate rule = field.getAnnotation(Validate.class);
                if (rule == null) continue;
                Object view = read(field, host);
                // This pass ignores visibility, so a hidden new-password field still supplies the
                // text.
                if (rule.value() == ValidationError.PASSWORD_NEW && view instanceof TextInputLayout) {
                    newPassword = textOf((TextInputLayout) view);
                }
            }
        }
        for (Class<?> type = host.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                Validate rule = field.getAnnotation(Validate.class);
                if (rule == null) continue;
                Object view = read(field, host);
                // a field the user cannot see or edit (a saved card's masked number, a hidden contract) is not checked
                if (view instanceof View && !(((View) view).isShown() && ((View) view).isEnabled())) continue;
                // A null view, from an unset field or one that could not be read by reflection, is
                // skipped and counts as passed.
                if (view != null && !check(rule.value(), view, newPassword)) valid = false;
            }
        }
        return valid;
    }

    private static boolean check(ValidationError rule, Object view, String newPassword) {
        String message = App.getInstance().getLocalizedResources().getString(rule.getMessageRes());
        // CompoundButton is tested first, so a check box is judged by its checked state; a view of
        // none of the three types passes without a check.
        if (view instanceof CompoundButton) {
            CompoundButton box = (CompoundButton) view;
            boolean ok = rule.isValid(box.isChecked());
            box.setError(ok ? null : message);
            return ok;
        }
        if (view instanceof TextInputLayout) {
            TextInputLayout layout = (TextInputLayout) view;
            String text = textOf(layout);
            boolean ok = rule.isValid(text)
                    && (rule != ValidationError.PASSWORD_CONFIRM || newPassword == null || newPassword.equals(text));
            layout.setError(ok ? null : message);
            return ok;
        }
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            boolean ok = rule.isValid(edit.getText());
            edit.setError(ok ? null : message);
            return ok;
        }
        return true;
    }

    private static String textOf(TextInputLayout layout) {
        EditText edit = layout.getEditText();
        return edit == null || edit.getText() == null ? "" : edit.getText().toString();
    }

    private static Object read(Field field, Object host) {
        try {
            field.setAccessible(true);
            return field.get(host);
        } catch (IllegalAccessException e) {
            return null;
        }
    }
}
