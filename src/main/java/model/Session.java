/*
 * A Gson-mapped record of one session. The SerializedName keys fix the JSON field names, so
 * renaming a Java field does not change the stored data.
 */
package model;

import com.google.gson.annotations.SerializedName;

/**
 * One stored session as storage.SessionManager2 holds it: its id and token, when it started and
 * when it was last used (milliseconds since the epoch).
 */
public class Session {

    @SerializedName("session_id")
    private String sessionId;
    @SerializedName("token")
    private String token;
    @SerializedName("started_at")
    private long startedAt;
    @SerializedName("last_used_at")
    private long lastUsedAt;

    public String sessionId() {
        return sessionId;
    }

    public String token() {
        return token;
    }

    /**
     * Marks the session as used now and returns that time.
     */
    public long touch() {
        // Only lastUsedAt changes, so duration grows with each use measured from a fixed start.
        lastUsedAt = System.currentTimeMillis();
        return lastUsedAt;
    }

    /**
     * How long the session has been in use: from its start to its last use, never negative.
     */
    public Long duration() {
        // Example: started at 1000 and last used at 400 gives 0 rather than -600. A session with
        // both times zero also gives 0.
        return Math.max(0L, lastUsedAt - startedAt);
    }
}
