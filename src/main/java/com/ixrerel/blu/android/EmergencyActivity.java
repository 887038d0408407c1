/*
 * Fetches a content list as JSON and shows it in a RecyclerView. onCreate shows the loading view
 * and runs fetchFallbackData off the main thread. A 2xx reply is parsed with Gson and handed back
 * to the main thread to build the adapter; any other outcome shows an error sheet. The adapter
 * gets two handlers, one that restarts the app at InitActivity and one that opens a video by its
 * play URL, and back must be pressed twice within two seconds to exit.
 */
package com.ixrerel.blu.android;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.ui.ErrorDialog;
import app.ui.adapter.EmergencyAdapter;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.model.Emergency;
import com.ixrerel.blu.android.retrofit.model.EmergencyContent;
import com.ixrerel.blu.android.views.LoadingView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import instrumentation.ConnectionInstrumentation;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class EmergencyActivity extends BaseActivity {

    private EmergencyAdapter mAdapter;
    private RecyclerView recyclerView;
    private LoadingView loadingView;
    /**
     * Set by the first back press and cleared by resetBackPressed two seconds later.
     */
    private boolean backPressedOnce;

    /**
     * Passes the item's play URL to VideoViewActivity under the "url" extra.
     */
    private void openVideo(EmergencyContent content) {
        Intent intent = new Intent(this, VideoViewActivity.class);
        intent.putExtra("url", content.getPlayUrl());
        startActivity(intent);
    }

    /**
     * Reached through runOnUiThread; it hides the loader and replaces the adapter with one built
     * from the parsed response.
     */
    private void showEmergency(Emergency response) {
        loadingView.setVisibility(View.GONE);
        mAdapter = new EmergencyAdapter(response);
        mAdapter.setClickListener(this::openInitActivity);
        mAdapter.setListener(this::openVideo);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Runs on a background thread, and the view update goes through runOnUiThread. Only a 2xx
     * status leads to parsing. Any other status or an exception shows no content but an error
     * sheet whose Retry starts the app again, and prints the stack trace.
     */
    private void fetchFallbackData() {
        HttpURLConnection connection = null;
        StringBuilder sb = new StringBuilder();
        try {
            // The fallback list's address can be set with the system property below (e.g. a local
            // stand-in); the service's static host otherwise.
            String stringUrl = System.getProperty("blu.emergencyFallbackUrl", "https://www.media-service.example/static/data/fallback.json");
            URL url = new URL(stringUrl);
            URLConnection urlConnection = url.openConnection();
            ConnectionInstrumentation.onConnectionOpened(urlConnection);
            connection = (HttpURLConnection) urlConnection;
            connection.setRequestProperty("Content-Type", "application/json; charset=utf8");
            connection.setRequestProperty("Accept", "application/json");
            // getResponseCode sends the request; the code is compared as text, so any reply from
            // 200 to 299 counts as success.
            String respCode = String.valueOf(connection.getResponseCode());
            String line;
            InputStream inputStream;
            if (respCode.startsWith("2")) {
                inputStream = connection.getInputStream();
            } else {
                // For other codes the body comes from getErrorStream, which can be null; the
                // reader then throws, and the catch shows the same error sheet.
                inputStream = connection.getErrorStream();
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            // readLine drops line breaks, so the body is joined into one string, which still
            // parses as the same JSON.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            inputStream.close();
            if (respCode.startsWith("2")) {
                String jsonString = sb.toString();
                // Malformed JSON makes Gson throw here, and the catch below shows the error sheet.
                Emergency response = new Gson().fromJson(jsonString, Emergency.class);
                runOnUiThread(() -> showEmergency(response));
            } else {
                runOnUiThread(this::showFetchError);
            }
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(this::showFetchError);
        } finally {
            // The connection is null only when the failure came before the cast, and then there is
            // nothing to close.
            if (connection != null) {
                ConnectionInstrumentation.onConnectionClosing(connection);
                connection.disconnect();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Example: presses at 0 s and 1.5 s exit; a press at 2.5 s finds the flag reset and only
        // shows the message again.
        if (backPressedOnce) {
            // A second press within the delay exits the app.
            finish();
            System.exit(0);
        }

        this.backPressedOnce = true;
        Snackbar.make(findViewById(android.R.id.content), App.getInstance().getLocalizedResources().getString(R.string.toExitPress), Snackbar.LENGTH_SHORT).show();
        // Reset the flag after two seconds.
        new Handler().postDelayed(this::resetBackPressed, 2000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency);
        recyclerView = findViewById(R.id.recyclerview);
        loadingView = findViewById(R.id.loading_view);
        loadingView.setVisibility(View.VISIBLE);
        // The fetch does network I/O, which Android does not allow on the main thread, so it runs
        // on AsyncTask's executor.
        AsyncTask.execute(this::fetchFallbackData);
    }

    private void resetBackPressed() {
        this.backPressedOnce = false;
    }

    private void showFetchError() {
        hideProgress();
        new ErrorDialog().setMessage(App.getInstance().getLocalizedResources().getString(R.string.errorLoadingContent))
                .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), this::openInitActivity)
                .showSheet(getSupportFragmentManager());
    }

    /**
     * Used both as the adapter's click handler and as the error sheet's Retry, so retrying
     * restarts the app rather than repeating the fetch.
     */
    private void openInitActivity(View view) {
        App.getInstance().restartToActivity(this, InitActivity.class);
    }

    @Override
    protected String getScreenName() {
        return App.getInstance().getString(R.string.ga_screen_name_emergency);
    }

    @Override
    protected void hideProgress() {
        loadingView.setVisibility(View.GONE);
    }

}
