package app.callbacks;

/**
 * Implemented by a tab host so the page fragments inside it can report how far they are scrolled.
 */
public interface ScrollCallback {

    /**
     * Called while the page scrolls, with its scroll offset and its visible height.
     */
    void onScrollChanged(int scrollY, int height);

    /**
     * Called when a page becomes the visible one or settles, with its scroll offset and height.
     */
    void onScrollPositionChanged(int scrollY, int height);
}
