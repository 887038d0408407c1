/*
 * Describes the player part of a stats event and keeps the latest one as shared state in the
 * LorraViaStats singleton. Building one starts from the singleton's current Base, copies the
 * builder's values, takes the session id from the singleton and then registers the new object as
 * the current player base. uponPlayerBase turns the current values back into a builder, which
 * subclasses such as Seek use to inherit them.
 */
package lorravia.stats.model;

import lorravia.stats.LorraViaStats;
import lorravia.stats.utils.Required;

import com.google.gson.annotations.SerializedName;

public class PlayerBase extends Base {

    @SerializedName("pn")
    @Required
    private String playerName;

    @SerializedName("pv")
    @Required
    private String playerVersion;

    @SerializedName("psi")
    @Required
    private String playerSessionId;

    @SerializedName("pss")
    @Required
    private String playerSessionStartDate;

    @SerializedName("ti")
    @Required
    private String contentTitle;

    /**
     * A null builder leaves the player fields null, which the required-field check then rejects.
     */
    PlayerBase(PlayerBaseBuilder builder) {
        super(LorraViaStats.getInstance().getBase().uponBase());

        if (builder != null) {
            playerName = builder.playerName;
            playerVersion = builder.playerVersion;
            // The session id never comes from the builder; it is read from the singleton on every
            // build.
            playerSessionId = LorraViaStats.getInstance().getPlayerSessionId();
            playerSessionStartDate = builder.playerSessionStartDate;
            contentTitle = builder.contentTitle;
        }

        // Runs for subclasses too, so building a Seek makes that Seek the current player base.
        LorraViaStats.getInstance().setPlayerBase(this);
    }

    public PlayerBaseBuilder uponPlayerBase() {
        return new PlayerBase.PlayerBaseBuilder()
                .setPlayerName(playerName)
                .setPlayerVersion(playerVersion)
                .setPlayerSessionStartDate(playerSessionStartDate)
                .setContentTitle(contentTitle);
    }

    public static class PlayerBaseBuilder {
        private String playerName;
        private String playerVersion;
        private String playerSessionStartDate;
        private String contentTitle;

        public PlayerBase.PlayerBaseBuilder setPlayerName(String playerName) {
            this.playerName = playerName;
            return this;
        }

        public PlayerBase.PlayerBaseBuilder setPlayerVersion(String playerVersion) {
            this.playerVersion = playerVersion;
            return this;
        }

        /**
         * Stores nothing in this builder: it builds a Base from the current one with the new
         * value, and a PlayerBase built afterwards takes its Base fields from whatever getBase()
         * returns at that time.
         */
        public PlayerBase.PlayerBaseBuilder setVodType(String vodType) {
            LorraViaStats.getInstance().getBase().uponBase().setVodType(vodType).build();
            return this;
        }

        public PlayerBase.PlayerBaseBuilder setPlayerSessionStartDate(String playerSessionStartDate) {
            this.playerSessionStartDate = playerSessionStartDate;
            return this;
        }

        public PlayerBase.PlayerBaseBuilder setItemId(String itemId) {
            LorraViaStats.getInstance().getBase().uponBase().setItemId(itemId).build();
            return this;
        }

        public PlayerBase.PlayerBaseBuilder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public PlayerBase build() {
            return new PlayerBase(this);
        }
    }
}
