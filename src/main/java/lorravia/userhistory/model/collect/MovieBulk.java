/*
 * Groups MovieBulkEntity records and posts them in one request to the movie bulk path via
 * CollectApi, passing the caller's Callback for the outcome. The list is serialized directly as a
 * JSON array, and the getter returns that same list, not a copy.
 */
package lorravia.userhistory.model.collect;

import androidx.annotation.NonNull;

import lorravia.userhistory.connection.UserHistoryConnection;
import lorravia.userhistory.connection.callback.Callback;

import com.google.gson.Gson;

import java.util.ArrayList;

public class MovieBulk {

    private static final String URL_MOVIE_BULK = "movie/_bulk";

    private ArrayList<MovieBulkEntity> movieBulkEntities;

    public MovieBulk(ArrayList<MovieBulkEntity> movieBulkEntities) {
        this.movieBulkEntities = movieBulkEntities;
    }

    public void collectMovieBulk(@NonNull Callback callback) {
        new UserHistoryConnection.CollectApi(callback)
                .execute(URL_MOVIE_BULK, new Gson().toJson(movieBulkEntities), getClass().getSimpleName());
    }

    public ArrayList<MovieBulkEntity> getMovieBulkEntities() {
        return this.movieBulkEntities;
    }
}
