/*
 * Holds two LiveData values, each exposed twice: a mutable getter for the side that sets it, and a
 * read-only one for observers. Since each pair returns the same object, a value set through one
 * getter reaches observers of the other.
 */
package app.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Shared by the genre screen, its content list tabs and the filter sheet (scoped to the
 * activity). The sheet posts the chosen filter to selectedFilter; the tabs observe it as
 * filterLiveData and load their first page again with it. The screen answers every filter change
 * with a trigger, which the tabs observe as resetLiveData and which empties their lists.
 */
public class FilterViewModel extends ViewModel {

    private final MutableLiveData<String> selectedFilter = new MutableLiveData<>();
    /**
     * LiveData dispatches a value to observers every time it is set, even when it repeats, so true
     * works again as a new trigger.
     */
    private final MutableLiveData<Boolean> triggerLiveData = new MutableLiveData<>();

    /**
     * The filter value chosen in the sheet (a FilterType value); null until one is chosen.
     */
    public MutableLiveData<String> getSelectedFilter() {
        return selectedFilter;
    }

    /**
     * The chosen filter, as observed by the screens that reload with it.
     */
    public LiveData<String> getFilterLiveData() {
        return selectedFilter;
    }

    /**
     * Set to true by the genre screen after a filter change.
     */
    public MutableLiveData<Boolean> getTriggerLiveData() {
        return triggerLiveData;
    }

    /**
     * The trigger, as observed by the content lists that empty themselves on it.
     */
    public LiveData<Boolean> getResetLiveData() {
        return triggerLiveData;
    }
}
