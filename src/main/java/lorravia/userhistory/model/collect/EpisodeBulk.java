/*
 * Wraps a list of EpisodeBulkEntity records and posts them together to the episode bulk path
 * through CollectApi, reporting the result to the supplied Callback. Gson serializes the list
 * directly as a JSON array, one object per entity, and the getter returns that same list.
 */
package lorravia.userhistory.model.collect;

import androidx.annotation.NonNull;

import lorravia.userhistory.connection.UserHistoryConnection;
import lorravia.userhistory.connection.callback.Callback;

import com.google.gson.Gson;

import java.util.ArrayList;

public class EpisodeBulk {

    private static final String URL_EPISODE_BULK = "episode/_bulk";

    private ArrayList<EpisodeBulkEntity> episodeBulkEntities;

    public EpisodeBulk(ArrayList<EpisodeBulkEntity> episodeBulkEntities) {
        this.episodeBulkEntities = episodeBulkEntities;
    }

    public void collectEpisodeBulk(@NonNull Callback callback) {
        new UserHistoryConnection.CollectApi(callback)
                .execute(URL_EPISODE_BULK, new Gson().toJson(episodeBulkEntities), getClass().getSimpleName());
    }

    public ArrayList<EpisodeBulkEntity> getEpisodeBulkEntities() {
        return this.episodeBulkEntities;
    }
}
