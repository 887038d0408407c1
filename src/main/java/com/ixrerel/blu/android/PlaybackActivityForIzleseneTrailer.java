/*
 * Plays a trailer whose id comes from the intent, then closes. onCreate builds a JSON API URL from
 * "video_id", and only then calls bindViews, which starts a background fetch that reads videoUrl.
 * The parsed item supplies the stream URL handed to the VideoView. A missing or unparseable reply
 * finishes the activity. An optional start URL is requested once, as an impression, by a second
 * background task. The activity finishes when the video completes or when the media controller
 * sees the back key.
 */
package com.ixrerel.blu.android;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.views.LoadingView;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import managers.AnalyticsTracker;
import com.google.gson.annotations.SerializedName;

public class PlaybackActivityForIzleseneTrailer extends BaseActivity {

    private VideoView videoView;
    private LoadingView loadingView;
    private String videoUrl;
    /**
     * Set in onCreate, before any fetch result can call playVideo, which uses it as the Context
     * for the controller's colour.
     */
    private PlaybackActivityForIzleseneTrailer self;


    private void fetchVideoItem() {
        new GetIzleseneVideoItem().execute(videoUrl);
    }

    private void buildVideoUrl() {
        String videoId = getIntent().getStringExtra("video_id");
        // The id goes in through %s, so a missing extra puts the literal text "null" into the
        // path.
        videoUrl = String.format("https://www.izlesene.com/api/ixrerel/video/%s/json", videoId);
    }

    private void bindViews() {
        videoView = (VideoView) findViewById(R.id.vw_trailer);
        loadingView = (LoadingView) findViewById(R.id.loading_view);

        fetchVideoItem();
    }

    @Override
    protected String getScreenName() {
        return App.getInstance().getString(R.string.ga_screen_name_izlesene_trailer);
    }

    @Override
    protected void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback_trailer);

        self = this;

        buildVideoUrl();
        bindViews();
    }

    private void trackImpression(String url) {
        // Uri.encode escapes every character that is not in App's safeUrlChars before the GET is
        // sent.
        new SendIzleseneImpression().execute(Uri.encode(url, App.getInstance().safeUrlChars));
    }

    private void playVideo(IzleseneVideoItem videoItem) {
        // Uses the HD source only when it is non-empty and contains "mp4", and otherwise the plain
        // source. For example, an HD value ending in ".m3u8" plays the plain source.
        String url = (!TextUtils.isEmpty(videoItem.getSourceHD()) && videoItem.getSourceHD().contains("mp4")) ?
                videoItem.getSourceHD() : videoItem.getSource();

        if (!TextUtils.isEmpty(videoItem.getStartUrl())) {
            trackImpression(videoItem.getStartUrl());
        }

        MediaController mediaController = new MediaController(this) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // The back key finishes the activity unless it is already finishing, so repeated
                // events do not call finish again. The event still goes on to the default
                // handling.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !isFinishing()) {
                    finish();
                }
                return super.dispatchKeyEvent(event);
            }
        };

        mediaController.setBackgroundColor(ContextCompat.getColor(self, R.color.blackColor));
        mediaController.setAnchorView(videoView);

        Uri uri = Uri.parse(url);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(uri);
        Log.i("#TrailerUrl",uri.toString());
        videoView.requestFocus();
        // Playback starts only once the player is prepared, and that is also when the loading view
        // shown by the fetch is hidden.
        videoView.setOnPreparedListener(
                mp -> {
                    // Close the progress bar and play the video
                    loadingView.setVisibility(View.GONE);
                    videoView.start();
                });


        // Reaching the end of the video closes the activity.
        videoView.setOnCompletionListener(mediaPlayer -> finish());
    }

    /**
     * The network call runs in doInBackground, off the main thread. onPreExecute and onPostExecute
     * run on the main thread, which is why they can touch loadingView and start playback.
     */
    private class GetIzleseneVideoItem extends AsyncTask<String, Void, String> {

        /**
         * Returns the whole body as one string with its line breaks dropped. It returns null when
         * the status is not 2xx or any exception is thrown. An http URL would fail the
         * HttpsURLConnection cast and also give null.
         */
        private String getVideoItem(String urlStr) {
            StringBuilder strBuilder = new StringBuilder();

            HttpsURLConnection urlConnection = null;
            try {
                URL url = new URL(urlStr);
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestMethod("GET");

                InputStream in;
                String responseCode = String.valueOf(urlConnection.getResponseCode());
                // Any 2xx code, e.g. "200" or "204", reads the body. Other codes, e.g. "404", report
                // the code and URL to analytics and return null.
                if (responseCode.startsWith("2")) {
                    in = urlConnection.getInputStream();
                } else {
                    in = urlConnection.getErrorStream();
                    AnalyticsTracker.getInstance().sendEvent(3,
                            App.getInstance().getString(R.string.connection_response_code),
                            responseCode,
                            urlStr,
                            0);
                    Log.e("ResponseCode", urlConnection.getResponseCode() + "(" + url + ")");
                    return null;
                }
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                String line;

                while ((line = bufferedReader.readLine()) != null) {
                    strBuilder.append(line);
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                urlConnection.disconnect();
            }
            return strBuilder.toString();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            return getVideoItem(params[0]);
        }

        @Override
        protected void onPostExecute(String json) {
            Gson parser = new Gson();
            // A null body skips parsing. Gson returns null for an empty string, so an empty 2xx
            // body also reaches the finish below.
            IzleseneVideoItem videoItem = json == null ? null : parser.fromJson(json, IzleseneVideoItem.class);
            if (videoItem == null) {
                finish();
                return;
            }

            playVideo(videoItem);

        }
    }

    /**
     * Gson fills source and sourceHD from the JSON keys "videosource" and "videosourceHD", and
     * fills startUrl from a key of the same name.
     */
    private static class IzleseneVideoItem implements Parcelable {
        @SerializedName("videosource")
        private String source;
        @SerializedName("videosourceHD")
        private String sourceHD;
        private String startUrl;

        public String getSource() {
            return source;
        }

        public String getSourceHD() {
            return sourceHD;
        }

        public String getStartUrl() {
            return startUrl;
        }

        public static final Creator<IzleseneVideoItem> CREATOR = new Creator<IzleseneVideoItem>() {
            @Override
            public IzleseneVideoItem createFromParcel(Parcel in) {
                return new IzleseneVideoItem(in);
            }

            @Override
            public IzleseneVideoItem[] newArray(int size) {
                return new IzleseneVideoItem[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.source);
            dest.writeString(this.sourceHD);
            dest.writeString(this.startUrl);
        }

        /**
         * Reads in exactly the order writeToParcel writes: source, sourceHD, startUrl. Changing
         * one order without the other would swap the fields.
         */
        private IzleseneVideoItem(Parcel in) {
            source = in.readString();
            sourceHD = in.readString();
            startUrl = in.readString();
        }
    }


    /**
     * Sends the impression as a plain GET, and nothing reads the result. Unlike the video fetch, a
     * non-2xx status still reads the error body after the analytics event. An exception returns
     * whatever text was read before it.
     */
    public class SendIzleseneImpression extends AsyncTask<String, Void, String> {

        private String sendImpression(String urlStr) {
            StringBuilder strBuilder = new StringBuilder();

            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(urlStr);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestMethod("GET");

                InputStream in;
                String responseCode = String.valueOf(urlConnection.getResponseCode());
                if (responseCode.startsWith("2")) {
                    in = urlConnection.getInputStream();
                    Log.i("#Impresession sent to :",urlStr);
                } else {
                    in = urlConnection.getErrorStream();
                    AnalyticsTracker.getInstance().sendEvent(3,
                            App.getInstance().getString(R.string.connection_response_code),
                            responseCode,
                            urlStr,
                            0);
                    Log.e("ResponseCode", urlConnection.getResponseCode() + "(" + url + ")");
                }

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                String line;

                while ((line = bufferedReader.readLine()) != null) {
                    strBuilder.append(line);
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                urlConnection.disconnect();
            }
            return strBuilder.toString();
        }

        @Override
        protected String doInBackground(String... params) {
            return sendImpression(params[0]);
        }
    }

}
