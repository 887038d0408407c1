/*
 * Handles the server's reply to an episode-history upload: on success the sent entries are deleted
 * from the offline database, while an error leaves them stored.
 */
package com.ixrerel.blu.android.application;

import lorravia.userhistory.connection.callback.Callback;
import lorravia.userhistory.connection.response.Response;
import lorravia.userhistory.model.collect.EpisodeBulk;

import app.offline2.OfflineDatabase;

class EpisodeCallback implements Callback {

    final App app;
    final EpisodeBulk bulk;

    EpisodeCallback(App app, EpisodeBulk bulk) {
        this.app = app;
        this.bulk = bulk;
    }

    @Override
    public void onSuccess(String jsonString) {
        OfflineDatabase.getInstance().deleteEpisodes(bulk);
        // A bulk of exactly 20 entries starts another upload round; any smaller bulk ends the
        // chain.
        if(bulk.getEpisodeBulkEntities().size() == 20) {
            app.uploadEpisodeBulk();
        }
    }

    @Override
    public void onError(Response string) {

    }
}
