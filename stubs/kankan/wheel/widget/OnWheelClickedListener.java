/*
 * Stand-in for the kankan.wheel picker library (not served by Maven Central): told when an item
 * shown by a WheelView is tapped.
 */
package kankan.wheel.widget;

public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
