/*
 * Handles the server's reply to a movie-history upload: on success the sent entries are deleted
 * from the offline database, while an error leaves them stored.
 */
package com.ixrerel.blu.android.application;

import lorravia.userhistory.connection.callback.Callback;
import lorravia.userhistory.connection.response.Response;
import lorravia.userhistory.model.collect.MovieBulk;

import app.offline2.OfflineDatabase;

class MovieCallback implements Callback {

    final App app;
    final MovieBulk bulk;

    MovieCallback(App app, MovieBulk bulk) {
        this.app = app;
        this.bulk = bulk;
    }

    @Override
    public void onSuccess(String jsonString) {
        OfflineDatabase.getInstance().deleteMovies(bulk);
        // Exactly 20 entries triggers the next upload round; a smaller bulk stops here.
        if(bulk.getMovieBulkEntities().size() == 20) {
            app.uploadMovieBulk();
        }
    }

    @Override
    public void onError(Response string) {

    }
}
