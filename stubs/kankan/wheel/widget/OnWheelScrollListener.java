/*
 * Stand-in for the kankan.wheel picker library (not served by Maven Central): told when a
 * WheelView starts and finishes moving to another item.
 */
package kankan.wheel.widget;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
