/*
 * Holds one process-wide map from page name to the ad fetched for that page. InitActivity fills it
 * during start-up and the screens read it later, so an ad is present only after its fetch has
 * finished.
 */
package app.core;

import com.ixrerel.blu.android.retrofit.model.AdManagerData;

import java.util.HashMap;
import java.util.Map;

/**
 * The ads fetched at start-up for each active ad config, by the page they belong to (the config's
 * "whichPage", e.g. "LiveTvAd", "PausePlayerAd"); the screens look their ad up here.
 */
public class AdManagerCache {
    private static AdManagerCache instance;

    private final Map<String, AdManagerData> adManagerData = new HashMap<>();

    private AdManagerCache() {
    }

    /**
     * Synchronized so that two threads asking at the same time get the same instance.
     */
    public static synchronized AdManagerCache getInstance() {
        if (instance == null) {
            instance = new AdManagerCache();
        }
        return instance;
    }

    /**
     * The live map; InitActivity puts each ad into it as it arrives.
     */
    public Map<String, AdManagerData> getAdManagerData() {
        return adManagerData;
    }
}
