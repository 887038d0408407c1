/*
 * Keeps one process-wide snapshot of a category page's controls, reached through a lazily created
 * singleton. The page stores its controls with setControls, and the presence checks and
 * getCollectionItemCount then scan that list by ixName. They answer from whatever list was stored
 * last, and give false or zero until a list is stored. The two reload flags are read through their
 * getters and cleared together by resetFlags.
 */
package app.core;

import com.ixrerel.blu.android.retrofit.model.Page;

import java.util.ArrayList;

/**
 * State of the last loaded category landing page (series, movies, kids ...): its controls, which
 * of them are filled from the user's own lists, and the flags that tell the page what to reload
 * when it comes back. It is kept apart from ContentCache, which holds the home page, so a category
 * page does not replace the home page's controls.
 * <p>
 * The two presence checks are named after the request they lead to in the page: isRentListPresent
 * is true when a control is filled from the watch history ("RemainingCollectionMobile"), which the
 * history widget request fills, and isRemainingCollectionPresent is true when a control is filled
 * from the rents ("RentList"), which the rent request fills.
 */
public class ControlListState {
    private static final String RENT_LIST = "RentList";
    private static final String REMAINING_COLLECTION = "RemainingCollectionMobile";

    private static ControlListState instance;

    private ArrayList<Page.Data.Model.Control> controls;

    /**
     * Set when the whole page must be fetched again on the next refresh.
     */
    private boolean firstLoaded;
    /**
     * Set when only the user's own lists in the page must be fetched again on the next refresh.
     */
    private boolean secondLoaded;

    private ControlListState() {
    }

    /**
     * Synchronized so that two threads asking at once cannot each create an instance; after the
     * first call the same object is always returned.
     */
    public static synchronized ControlListState getInstance() {
        if (instance == null) {
            instance = new ControlListState();
        }
        return instance;
    }

    public ArrayList<Page.Data.Model.Control> getControls() {
        return controls;
    }

    /**
     * Stores the reference as given, so the checks below also see later changes made to the same
     * list.
     */
    public void setControls(ArrayList<Page.Data.Model.Control> controls) {
        this.controls = controls;
    }

    /**
     * How many controls of the page are filled by an extra request (watch history, rents).
     */
    public int getCollectionItemCount() {
        // Each check adds at most one, so the result is 0, 1 or 2 however many matching controls
        // the list holds; e.g. two history controls and no rent control give 1.
        int count = 0;
        if (isRentListPresent()) count++;
        if (isRemainingCollectionPresent()) count++;
        return count;
    }

    public boolean isRentListPresent() {
        return hasControl(REMAINING_COLLECTION);
    }

    public boolean isRemainingCollectionPresent() {
        return hasControl(RENT_LIST);
    }

    public boolean isFirstLoaded() {
        return firstLoaded;
    }

    public boolean isSecondLoaded() {
        return secondLoaded;
    }

    public void resetFlags() {
        firstLoaded = false;
        secondLoaded = false;
    }

    /**
     * Linear scan that stops at the first match, and a null list counts as no match. Calling
     * equals on the name side keeps a control with a null ixName from throwing.
     */
    private boolean hasControl(String ixName) {
        if (controls == null) {
            return false;
        }
        for (Page.Data.Model.Control control : controls) {
            if (ixName.equals(control.getIxName())) {
                return true;
            }
        }
        return false;
    }
}
