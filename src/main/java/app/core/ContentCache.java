/*
 * Keeps the home page's data in one in-memory singleton that screens fill after fetching and read
 * when rebuilding the home screen. Favorites and rents are kept as maps keyed by content id, each
 * replaced whole through fill. hasControl checks the controls to decide which of the user's
 * collections exist. Time-based expiry (scheduleNextRequest, isCacheExpired) and the request flags
 * (the mark methods and resetFlags) together decide what to reload, and resetPreloadedContent and
 * clearCache drop data.
 */
package app.core;

import com.ixrerel.blu.android.models.userhistory.Histories;
import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.retrofit.model.Page;
import com.ixrerel.blu.android.retrofitagw.model.Epg;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import managers.SessionManager2;

/**
 * In-memory cache of the home page: its controls, the user's collections shown in them (favorites,
 * rents, watch history), the live channels and the EPG, plus the flags that tell the home screen
 * what to reload when it comes back.
 * <p>
 * The home page is fetched again when the cache has expired (scheduleNextRequest sets the expiry
 * from the config's homepageRequestInterval, in seconds) or when the home or page flag is set;
 * otherwise only the section of the first set request flag is reloaded, and resetFlags clears them
 * all afterwards.
 */
public class ContentCache {
    /**
     * Control names (ixName) that mark the user's collections on the home page; they are matched
     * exactly, case included.
     */
    private static final String FAVORITE_COLLECTION = "FavoriteCollectionMobile";
    private static final String RENT_LIST = "RentList";
    private static final String REMAINING_COLLECTION = "RemainingCollectionMobile";

    private static ContentCache instance;

    /**
     * Null until the home page is first stored or after clearCache; every control lookup treats
     * null as having no controls.
     */
    private ArrayList<Page.Data.Model.Control> controls;
    private ArrayList<Content> recentContent = new ArrayList<>();
    /**
     * Null until set; unlike recentContent, it has no empty-list fallback.
     */
    private ArrayList<Epg> epgList;
    private Histories histories;

    /**
     * Favorites by content id, in list order.
     */
    private final Map<String, Content> contentById = new LinkedHashMap<>();

    /**
     * Rented contents by content id, in list order.
     */
    private final Map<String, Content> secondaryContentById = new LinkedHashMap<>();

    /**
     * Wall-clock time (ms) from which the cached home page counts as expired; 0 means expired.
     */
    private long nextRequestTime;

    /**
     * One flag per reloadable section. Each is set by its mark method (the EPG flag by
     * markLoaded), and only resetFlags clears them.
     */
    private boolean homeRequested;
    private boolean pageRequested;
    private boolean contentRequested;
    private boolean detailsRequested;
    private boolean historyRequested;
    private boolean epgRequested;
    private boolean ratingRequested;

    private ContentCache() {
    }

    public static synchronized ContentCache getInstance() {
        if (instance == null) {
            instance = new ContentCache();
        }
        return instance;
    }

    // ________ CONTROLS ________

    public ArrayList<Page.Data.Model.Control> getControls() {
        return controls;
    }

    public void setControls(ArrayList<Page.Data.Model.Control> controls) {
        this.controls = controls;
    }

    public boolean isFavoriteCollection() {
        return hasControl(FAVORITE_COLLECTION);
    }

    public boolean isRentList() {
        return hasControl(RENT_LIST);
    }

    public boolean isRemainingCollection() {
        return hasControl(REMAINING_COLLECTION);
    }

    /**
     * How many of the user's own collections (favorites, rents, watch history) the controls hold,
     * i.e. how many requests fill them.
     */
    public int getCollectionCount() {
        // E.g. controls that hold FavoriteCollectionMobile and RentList but not
        // RemainingCollectionMobile give 2.
        int count = 0;
        if (isFavoriteCollection()) count++;
        if (isRentList()) count++;
        if (isRemainingCollection()) count++;
        return count;
    }

    /**
     * A linear scan that stops at the first control whose ixName equals the name. A control with a
     * null ixName never matches, since equals is called on the non-null name.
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

    // ________ FAVORITES ________

    /**
     * Replaces the favorites with the given list; null clears them.
     */
    public void setContentById(ArrayList<Content> contents) {
        fill(contentById, contents);
    }

    /**
     * The live map: screens add and remove favorites in it directly.
     */
    public Map<String, Content> getContentById() {
        return contentById;
    }

    public ArrayList<Content> getContentByIdAsList() {
        // A snapshot copy in insertion order; later changes to the map do not affect the returned
        // list.
        return new ArrayList<>(contentById.values());
    }

    // ________ RENTS ________

    public void setSecondaryContentById(ArrayList<Content> contents) {
        fill(secondaryContentById, contents);
    }

    public Map<String, Content> getSecondaryContentById() {
        return secondaryContentById;
    }

    public ArrayList<Content> getSecondaryContentAsList() {
        return new ArrayList<>(secondaryContentById.values());
    }

    private static void fill(Map<String, Content> map, ArrayList<Content> contents) {
        // Clearing first makes this a full replacement, so an item missing from the new list also
        // leaves the map.
        map.clear();
        if (contents == null) {
            return;
        }
        for (Content content : contents) {
            // Null entries and entries without an id are skipped. A repeated id keeps its first
            // position but takes the later object.
            if (content != null && content.getId() != null) {
                map.put(content.getId(), content);
            }
        }
    }

    // ________ LIVE CHANNELS, EPG, HISTORY ________

    /**
     * Never null; null stores an empty list.
     */
    public void setRecentContent(ArrayList<Content> recentContent) {
        // Keeps the caller's list itself, not a copy, so later changes to that list show here.
        this.recentContent = recentContent != null ? recentContent : new ArrayList<>();
    }

    public ArrayList<Content> getRecentContent() {
        return recentContent;
    }

    public ArrayList<Epg> getEpgList() {
        return epgList;
    }

    public void setEpgList(ArrayList<Epg> epgList) {
        this.epgList = epgList;
    }

    public Histories getHistories() {
        return histories;
    }

    public void setHistories(Histories histories) {
        this.histories = histories;
    }

    // ________ EXPIRY ________

    /**
     * Keeps the cached home page for the config's homepageRequestInterval (seconds) from now.
     */
    public void scheduleNextRequest() {
        // Read from the current session's config, not from AppPreferences; an interval of 300, for
        // example, keeps the page for five minutes.
        long intervalSeconds = SessionManager2.getInstance().getConfig().getHomepageRequestInterval();
        // The interval is multiplied as a long, so large second counts do not overflow int
        // arithmetic.
        nextRequestTime = System.currentTimeMillis() + intervalSeconds * 1000L;
    }

    public boolean isCacheExpired() {
        // With nextRequestTime at 0 this is always true, so a fresh or cleared cache counts as
        // expired. The check uses wall-clock time, so moving the device clock changes the result.
        return System.currentTimeMillis() >= nextRequestTime;
    }

    // ________ REQUEST FLAGS ________

    public boolean isHomeRequested() {
        return homeRequested;
    }

    public void markHomeRequested() {
        homeRequested = true;
    }

    public boolean isPageRequested() {
        return pageRequested;
    }

    public void markPageRequested() {
        pageRequested = true;
    }

    public boolean isContentRequested() {
        return contentRequested;
    }

    public void markContentRequested() {
        contentRequested = true;
    }

    public boolean isDetailsRequested() {
        return detailsRequested;
    }

    public void markDetailsRequested() {
        detailsRequested = true;
    }

    public boolean isHistoryRequested() {
        return historyRequested;
    }

    public void markHistoryRequested() {
        historyRequested = true;
    }

    public boolean isEpgRequested() {
        return epgRequested;
    }

    public boolean isRatingRequested() {
        return ratingRequested;
    }

    public void markRatingRequested() {
        ratingRequested = true;
    }

    /**
     * Same as markPageRequested; the name the player screen uses.
     */
    public void markStale() {
        markPageRequested();
    }

    /**
     * Sets the EPG flag.
     */
    public void markLoaded() {
        epgRequested = true;
    }

    public void resetFlags() {
        // Clears all seven flags together. Callers reset them after acting on the first set one,
        // so any other flags set at the same time are dropped too.
        homeRequested = false;
        pageRequested = false;
        contentRequested = false;
        detailsRequested = false;
        historyRequested = false;
        epgRequested = false;
        ratingRequested = false;
    }

    // ________ CLEARING ________

    /**
     * Drops the user's collections (e.g. the guest's, after signing in) and expires the cache, so
     * the home page and its collections are fetched again for the new user.
     */
    public void resetPreloadedContent() {
        // Controls, live channels and EPG are kept; only the user-specific data goes. Zeroing the
        // expiry makes isCacheExpired true at once.
        contentById.clear();
        secondaryContentById.clear();
        histories = null;
        nextRequestTime = 0;
    }

    /**
     * Drops everything cached and every flag; the next home screen loads from scratch.
     */
    public void clearCache() {
        // Resets recentContent to a new empty list rather than null, which keeps getRecentContent
        // non-null.
        controls = null;
        recentContent = new ArrayList<>();
        epgList = null;
        histories = null;
        contentById.clear();
        secondaryContentById.clear();
        nextRequestTime = 0;
        // The flags are cleared too, unlike resetPreloadedContent, which leaves them as they are.
        resetFlags();
    }
}
