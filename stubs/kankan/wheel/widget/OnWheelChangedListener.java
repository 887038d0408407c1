/*
 * Stand-in for the kankan.wheel picker library (not served by Maven Central): told when the
 * current item of a WheelView changes.
 */
package kankan.wheel.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
