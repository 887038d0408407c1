package app.callbacks;

/**
 * Implemented by the host of a home page (its parent fragment or its activity) to learn the scroll
 * offset of the page.
 */
public interface OffsetListener {

    /**
     * Called with the page's scroll offset and its visible height.
     */
    void onOffsetChanged(int scrollY, int height);
}
