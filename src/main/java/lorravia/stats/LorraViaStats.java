/*
 * Holds one process-wide tracker state: the server base URL read from the app's manifest metadata,
 * the latest Base, ErrorBase and PlayerBase templates, and a player session id. Base and ErrorBase
 * constructors register themselves here, and later models copy their fields from these templates.
 * So with(context) must run, and a Base must be built, before any event model is built.
 */
package lorravia.stats;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import lorravia.stats.model.Base;
import lorravia.stats.model.ErrorBase;
import lorravia.stats.model.PlayerBase;

import java.util.UUID;

public class LorraViaStats {
    private static LorraViaStats instance;

    private Base base;

    private ErrorBase errorBase;

    private PlayerBase playerBase;

    private String baseUrl;
    private String playerSessionId;

    public static LorraViaStats getInstance() {
        if (instance == null) {
            instance = new LorraViaStats();
        }

        return instance;
    }

    /**
     * A missing metadata bundle or a missing key leaves baseUrl empty, while a failed package
     * lookup leaves it null.
     */
    private void init(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String lorraViaStatsServerUrl = metaData != null ? metaData.getString("LorraViaStatsServerUrl", "") : "";
            baseUrl = lorraViaStatsServerUrl;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the singleton, so any templates or session id stored earlier are dropped; call it
     * once, before building any model.
     */
    public static void with(Context context) {
        instance = new LorraViaStats();
        instance.init(context);
    }

    public Base getBase() {
        return base;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public ErrorBase getErrorBase() {
        return errorBase;
    }

    public PlayerBase getPlayerBase() {
        return playerBase;
    }

    public String getPlayerSessionId() {
        return playerSessionId;
    }

    public void setBase(Base base) {
        this.base = base;
    }

    public void setErrorBase(ErrorBase errorBase) {
        this.errorBase = errorBase;
    }

    public void setPlayerBase(PlayerBase playerBase) {
        this.playerBase = playerBase;
    }

    /**
     * Each call replaces the id with a fresh random UUID string; nothing here sets it otherwise.
     */
    public void setRandomPlayerSessionId() {
        playerSessionId = UUID.randomUUID().toString();
    }
}
