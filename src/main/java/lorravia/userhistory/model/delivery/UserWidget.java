/*
 * Requests a profile's history widget from the delivery service, with paging, the fields to return
 * and the container types wanted. A caller fills Select.Builder to choose the returned fields,
 * then passes the Select and the other values to UserWidget.Builder, whose build validates the
 * builder before constructing. getUserHistoryWidget then serializes the instance with Gson and
 * posts it through DeliveryApi on AsyncTask's thread pool, reporting to the Callback.
 */
package lorravia.userhistory.model.delivery;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import lorravia.userhistory.connection.UserHistoryConnection;
import lorravia.userhistory.connection.callback.Callback;
import lorravia.userhistory.utils.ModelValidator;
import lorravia.userhistory.utils.Required;

import com.google.gson.Gson;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class UserWidget {

    private static final String URL_USER_HISTORY_WIDGET_FORMAT = "%s/%s/widget";

    /**
     * These fields have no SerializedName, so they go out under their Java names: platform, skip,
     * limit, select and types.
     */
    @Required
    private String platform;
    @Required
    private int skip;
    @Required
    private int limit;
    @Required
    private Select select;
    @Required
    private ArrayList<String> types;

    /**
     * Each flag is 1 when its select method was called and 0 otherwise, since unset ints default
     * to 0. Calling selectTitle and selectImage alone gives Title 1, Image 1, ImageLandscape 0 and
     * CDN 0.
     */
    public static class Select {

        @SerializedName("Title")
        @Required
        private int title;

        @SerializedName("Image")
        @Required
        private int image;

        @SerializedName("ImageLandscape")
        @Required
        private int landscapeImage;

        @SerializedName("CDN")
        @Required
        private int imageCdn;

        private Select(Builder builder) {
            this.image = builder.image;
            this.imageCdn = builder.imageCdn;
            this.title = builder.title;
            this.landscapeImage = builder.landscapeImage;
        }

        public static class Builder {
            private int image;
            private int imageCdn;
            private int title;
            private int landscapeImage;

            /**
             * Unlike the other builders, this one runs no validation, so a Select with every flag
             * 0 is accepted.
             */
            public Select build() {
                return new Select(this);
            }

            public Builder selectImage() {
                this.image = 1;
                return this;
            }

            public Builder selectImageCdn() {
                this.imageCdn = 1;
                return this;
            }

            public Builder selectTitle() {
                this.title = 1;
                return this;
            }

            public Builder selectLandscapeImage() {
                this.landscapeImage = 1;
                return this;
            }
        }
    }

    public static class Builder {
        private String platform;
        private int skip;
        private int limit;
        private Select select;
        private ArrayList<String> types;

        public UserWidget build() {

            ModelValidator validator = new ModelValidator(this);
            if (!validator.validate()) {
                throw new IllegalArgumentException();
            }

            return new UserWidget(this);
        }

        /**
         * Replaces any earlier list with a new one holding this single type, so calling it twice
         * keeps only the last value. Pass WidgetType.getValue() to use the enum's names.
         */
        public Builder setTypes(String widgetType){
            this.types = new ArrayList<>();
            this.types.add(widgetType);
            return this;
        }

        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public Builder setPlatform(String platform) {
            this.platform = platform;
            return this;
        }

        public Builder setSelect(Select select) {
            this.select = select;
            return this;
        }

        public Builder setSkip(int skip) {
            this.skip = skip;
            return this;
        }
    }

    /**
     * The URL takes the platform argument, while the body carries the platform field set on the
     * builder, so the two can differ. executeOnExecutor with THREAD_POOL_EXECUTOR lets this task
     * run in parallel with other AsyncTasks instead of waiting on the default serial executor.
     */
    public void getUserHistoryWidget(@NonNull String platform, @NonNull String profileId, @NonNull Callback callback) {
        new UserHistoryConnection.DeliveryApi(
                UserHistoryConnection.DeliveryApi.HttpMethod.POST,
                callback)
                .executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        String.format(URL_USER_HISTORY_WIDGET_FORMAT, platform, profileId),
                        new Gson().toJson(this));
    }

    private UserWidget(Builder builder) {
        this.platform = builder.platform;
        this.skip = builder.skip;
        this.limit = builder.limit;
        this.select = builder.select;
        this.types = builder.types;
    }

    public enum WidgetType {
        @SerializedName("MovieContainer")
        MOVIE_CONTAINER("MovieContainer"),
        @SerializedName("SerieContainer")
        SERIE_CONTAINER("SerieContainer");
        private String value;

        WidgetType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
