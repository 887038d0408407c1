/*
 * Singleton that holds the stats server URL, the auth header, the player session id and the most
 * recent Base, ErrorBase and PlayerBase. with(Context) reads the URL from the manifest and starts
 * a fresh instance, and the setters then fill it. Model constructors and StatsConnection read
 * these values back through getInstance().
 */
package lorravia.statsv3;

import android.content.Context;
import android.content.pm.PackageManager;

import lorravia.statsv3.connection.StatsHeader;
import lorravia.statsv3.model.Base;
import lorravia.statsv3.model.ErrorBase;
import lorravia.statsv3.model.PlayerBase;
import lorravia.statsv3.utils.Util;

import java.util.UUID;

/**
 * Process-wide holder for the v3 stats server URL, the request header, the player session id and
 * the most recently built Base, ErrorBase and PlayerBase. Model constructors copy their shared
 * fields from these stored objects, and StatsConnection posts every event to the stored URL.
 */
public class LorraViaStats {
    /**
     * Set by with(), or created lazily by getInstance().
     */
    private static LorraViaStats instance;

    /**
     * Each of these three bases is null until its setter runs, and is replaced wholesale on every
     * later set.
     */
    private Base base;

    private ErrorBase errorBase;

    private PlayerBase playerBase;

    private StatsHeader header;

    /**
     * Null until init succeeds. It becomes "" when the meta-data has no entry under Util.URL_BASE.
     */
    private String baseUrl;
    /**
     * Null until setRandomPlayerSessionId is called.
     */
    private String playerSessionId;

    /**
     * Creates an instance lazily without reading the URL. Call with() first, or getBaseUrl() stays
     * null and no event can be sent.
     */
    public static LorraViaStats getInstance() {
        if (instance == null) {
            instance = new LorraViaStats();
        }

        return instance;
    }

    /**
     * The server URL is the application meta-data entry named by Util.URL_BASE. It must end in "/"
     * because each event path is appended to it as it is.
     */
    private void init(Context context) {
        try {
            // With no application meta-data, metaData is null and the NullPointerException is
            // caught, so baseUrl stays null.
            baseUrl = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(Util.URL_BASE, "");
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            Util.createLog("Stats server URL is not configured", Util.LOG_TYPE_ERROR);
        }
    }

    /**
     * Replaces any existing instance, dropping the stored bases, the header and the session id.
     * Build the shared Base and set the header after this.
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

    /**
     * Null while nobody is signed in; events are then sent without the auth header.
     */
    public StatsHeader getHeader() {
        return header;
    }

    public PlayerBase getPlayerBase() {
        return playerBase;
    }

    public String getPlayerSessionId() {
        return playerSessionId;
    }

    /**
     * Replaces the Base that later models copy their shared fields from.
     */
    public void setBase(Base base) {
        this.base = base;
    }

    public void setErrorBase(ErrorBase errorBase) {
        this.errorBase = errorBase;
    }

    /**
     * Passing null removes the header from the events sent after this call.
     */
    public void setHeader(StatsHeader header) {
        this.header = header;
    }

    public void setPlayerBase(PlayerBase playerBase) {
        this.playerBase = playerBase;
    }

    /**
     * Call this before building a PlayerBase, because PlayerBase copies the id when it is
     * constructed.
     */
    public void setRandomPlayerSessionId() {
        // Each call produces a new random UUID. A PlayerBase built before the call keeps the old
        // id.
        playerSessionId = UUID.randomUUID().toString();
    }
}
