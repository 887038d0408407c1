/*
 * Edit field for secrets whose compound icon toggles between masked and readable input.
 * showingIcon is the readable state: toggleIconState flips it, updateInputType applies the
 * matching input type, and updateIcon draws showIcon or hideIcon. onTouchEvent hit-tests the icon
 * to trigger the toggle, SavedState carries showingIcon across recreation, and PasswordTextWatcher
 * reads and writes the package-private flags.
 */
package com.ixrerel.blu.android.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class PasswordEditText extends AppCompatEditText {
    private static final int DRAWABLE_ACTION_PADDING = 25;

    private boolean numeric;
    private boolean keepTypeface;
    /**
     * Picks the compound slot in updateIcon and how the hit range is measured in onTouchEvent.
     */
    private boolean iconAtEnd;
    /**
     * True while a toggle icon is drawn; touches are hit-tested only then.
     */
    boolean iconVisible;
    private Drawable showIcon;
    private Drawable hideIcon;

    /**
     * True means the text is shown readable; false means masked.
     */
    boolean showingIcon;
    boolean errorShown;

    private boolean touchDownPending;
    /**
     * Set when ACTION_DOWN toggled, so the next ACTION_UP toggles back without a hit test.
     */
    private boolean toggledDuringTouch;

    protected PasswordEditText() {
        super(null);
    }

    public PasswordEditText(Context context) {
        super(context);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast expects the state built by onSaveInstanceState; superclass state is restored
        // first, then the input type and a visible icon are reapplied from the saved flag.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        showingIcon = ss.isShowingIcon();
        updateInputType();
        updateIcon(true);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        return new SavedState(superState, showingIcon);
    }

    /**
     * Adds showingIcon after the superclass state; the Parcel constructor must read in the same
     * order writeToParcel writes.
     */
    protected static class SavedState extends BaseSavedState {
        private final boolean mShowingIcon;

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private SavedState(Parcelable superState, boolean showingIcon) {
            super(superState);
            mShowingIcon = showingIcon;
        }

        private SavedState(Parcel in) {
            super(in);
            mShowingIcon = in.readByte() != 0;
        }

        public boolean isShowingIcon() {
            return mShowingIcon;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeByte(mShowingIcon ? (byte) 1 : (byte) 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!iconVisible)
            return super.onTouchEvent(event);

        // Only hideIcon's bounds size the hit range, in both states.
        Rect iconBounds = hideIcon.getBounds();

        final int x = (int) event.getX();
        // The hit range is the icon width plus end padding, widened by DRAWABLE_ACTION_PADDING on
        // each side. For example, with width 500, icon 48 and padding 16: l is 436, r is 484, and
        // hits span x 411 to 509.
        final int l = iconAtEnd ? getPaddingEnd() : getWidth() - iconBounds.width() - getPaddingEnd();
        final int r = iconAtEnd ? iconBounds.width() + getPaddingEnd() : getWidth() - getPaddingEnd();

        // with touchDownPending a press over the icon toggles it and the release toggles it back;
        // otherwise a release over the icon toggles it
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (touchDownPending) {
                    if ((l - DRAWABLE_ACTION_PADDING <= x && x <= r + DRAWABLE_ACTION_PADDING)) {
                        toggleIconState();
                        // Turning the event into ACTION_CANCEL before it reaches the superclass
                        // stops the tap from being handled as an ordinary press in the text.
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        toggledDuringTouch = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!toggledDuringTouch) {
                    if ((l - DRAWABLE_ACTION_PADDING <= x && x <= r + DRAWABLE_ACTION_PADDING)) {
                        toggleIconState();
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        toggledDuringTouch = false;
                    }
                } else {
                    // The press already toggled, so the release toggles back wherever it lands and
                    // clears the flag.
                    toggleIconState();
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    toggledDuringTouch = false;
                }

                break;
            default:
                break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void setError(CharSequence error) {
        // Recording the error lets PasswordTextWatcher clear the error drawables on the next
        // non-empty edit.
        super.setError(error);
        errorShown = true;
    }

    @Override
    public void setError(CharSequence error, Drawable d) {
        super.setError(error, d);
        errorShown = true;
    }

    private void toggleIconState() {
        showingIcon = !showingIcon;
        updateInputType();
        updateIcon(true);
    }

    /**
     * The parameter shadows the field: true draws showIcon or hideIcon at intrinsic size, in the
     * left slot when iconAtEnd and the right slot otherwise; false removes every compound
     * drawable.
     */
    final void updateIcon(boolean iconVisible) {
        if (iconVisible) {
            Drawable icon = showingIcon ? showIcon : hideIcon;
            this.iconVisible = true;
            setCompoundDrawablesWithIntrinsicBounds(iconAtEnd ? icon : null, null, iconAtEnd ? null : icon, null);
        } else {
            setCompoundDrawables(null, null, null, null);
            this.iconVisible = false;
        }
    }

    final void updateInputType() {
        if (showingIcon) {
            setInputType(numeric
                    ? InputType.TYPE_CLASS_NUMBER
                    : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            setInputType(numeric
                    ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD
                    : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Moves the cursor to the end of the text after the type switch.
        setSelection(getText().length());

        if (keepTypeface)
            setTypeface(Typeface.DEFAULT);
    }
}
