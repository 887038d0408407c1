/*
 * Reports an A/B test event: the builder collects the test name and variation, the constructor
 * starts from the shared base held by LorraViaStats, and sendAB posts the Gson JSON to the "a-b"
 * path.
 */
package lorravia.statsv3.model;

import lorravia.statsv3.LorraViaStats;
import lorravia.statsv3.connection.StatsConnection;
import lorravia.statsv3.utils.ModelValidator;
import lorravia.statsv3.utils.Required;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

public class AB extends Base {

    private static final String URL_A_B = "a-b";


    @SerializedName("tn")
    @Required
    private String testName;

    @SerializedName("tvr")
    @Required
    private String testVariation;



    public static class ABBuilder {

        String testName;
        String testVariation;


        public ABBuilder setTestName(String testName) {
            this.testName = testName;
            return this;
        }

        public ABBuilder setTestVariation(String testVartiation) {
            this.testVariation = testVartiation;
            return this;
        }

        public AB build() {
            return new AB(this);
        }
    }


    /**
     * The super call runs Base's constructor, which registers this new AB as the shared base, so
     * later events copy their base fields from it. A null builder leaves both test fields null.
     */
    AB(ABBuilder builder) {
        super(LorraViaStats.getInstance().getBase().uponBase());

        if (builder != null) {
            this.testName = builder.testName;
            this.testVariation = builder.testVariation;
        }
    }

    /**
     * Nothing is sent when ModelValidator.validate() returns false. The class's simple name, "AB",
     * is passed along with the path and the JSON.
     */
    public void sendAB() {
        if (new ModelValidator(this).validate()) {
            new StatsConnection().execute(URL_A_B, new Gson().toJson(this), this.getClass().getSimpleName());
        }
    }
}
