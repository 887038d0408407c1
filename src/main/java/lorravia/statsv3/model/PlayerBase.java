/*
 * Holds the player fields that player events share. A PlayerBaseBuilder collects the name,
 * version, start date and content title. The constructor lays these over base fields from the
 * shared base and takes the session id from LorraViaStats. Subclass events pass uponPlayerBase()
 * of the current shared player base to this constructor, so player values carry over from one
 * event to the next.
 */
package lorravia.statsv3.model;

import lorravia.statsv3.LorraViaStats;
import lorravia.statsv3.utils.Required;

import com.google.gson.annotations.SerializedName;

/**
 * Player fields shared by player events. Every construction, including of any subclass, registers
 * the new instance as the shared player base in LorraViaStats.
 */
public class PlayerBase extends Base {
    @Required
    @SerializedName("pn")
    private String playerName;
    @Required
    @SerializedName("pv")
    private String playerVersion;
    @Required
    @SerializedName("psi")
    private String playerSessionId;
    @Required
    @SerializedName("pss")
    private String playerSessionStartDate;
    /**
     * This is sent under "ti". The PlayerBase subclasses that trim their payload all keep this
     * key.
     */
    @Required
    @SerializedName("ti")
    private String contentTitle;


    PlayerBase(PlayerBaseBuilder builder) {
        // The builder argument supplies only player fields. The base fields come from the shared
        // base as it stands at construction time.
        super(LorraViaStats.getInstance().getBase().uponBase());

        if (builder != null) {
            this.playerName = builder.playerName;
            this.playerVersion = builder.playerVersion;
            // The session id always comes from LorraViaStats, never from the builder, and is set
            // only when a builder is given.
            this.playerSessionId = LorraViaStats.getInstance().getPlayerSessionId();
            this.playerSessionStartDate = builder.playerSessionStartDate;
            this.contentTitle = builder.contentTitle;
        }

        // This runs before any subclass constructor body, so a subclass's own fields are set only
        // after registration. uponPlayerBase() reads only PlayerBase fields, and those are already
        // set here.
        LorraViaStats.getInstance().setPlayerBase(this);
    }

    /**
     * Does not carry playerSessionId. Each new instance reads it again from LorraViaStats.
     */
    public PlayerBaseBuilder uponPlayerBase() {
        return new PlayerBaseBuilder()
                .setPlayerName(playerName)
                .setPlayerVersion(playerVersion)
                .setPlayerSessionStartDate(playerSessionStartDate)
                .setContentTitle(contentTitle);
    }

    /**
     * The fields are private but the enclosing PlayerBase constructor reads them, which Java
     * allows for a nested class.
     */
    public static class PlayerBaseBuilder {
        private String contentTitle;
        private String playerName;
        private String playerSessionStartDate;
        private String playerVersion;

        /**
         * The id is not kept in this builder; it is passed through the shared base.
         */
        public PlayerBaseBuilder setItemId(String itemId) {
            LorraViaStats.getInstance().getBase().uponBase().setItemId(itemId).build();
            return this;
        }

        public PlayerBaseBuilder setVodType(String vodType) {
            LorraViaStats.getInstance().getBase().uponBase().setVodType(vodType).build();
            return this;
        }
        
        /**
         * Each call makes a new PlayerBase, which then replaces the shared player base.
         */
        public PlayerBase build() {
            return new PlayerBase(this);
        }

        public PlayerBaseBuilder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public PlayerBaseBuilder setPlayerName(String playerName) {
            this.playerName = playerName;
            return this;
        }

        public PlayerBaseBuilder setPlayerSessionStartDate(String playerSessionStartDate) {
            this.playerSessionStartDate = playerSessionStartDate;
            return this;
        }

        public PlayerBaseBuilder setPlayerVersion(String playerVersion) {
            this.playerVersion = playerVersion;
            return this;
        }
    }
}
