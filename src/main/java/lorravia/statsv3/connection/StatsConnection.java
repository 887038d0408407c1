/*
 * Sends one event as a POST to the stored base URL plus the event path. It attaches the stored
 * header's annotated fields as request headers. The status decides whether the model name or the
 * server's reply body comes back, and onPostExecute logs the result on the main thread.
 */
package lorravia.statsv3.connection;

import android.os.AsyncTask;

import lorravia.statsv3.LorraViaStats;
import lorravia.statsv3.utils.Util;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import network.ConnectionSetup;

/**
 * Posts one JSON event to the v3 stats server off the main thread. execute() takes the event path,
 * the JSON body and the model name, in that order. A new instance is needed for every event,
 * because an AsyncTask runs only once.
 */
public class StatsConnection extends AsyncTask<String, Void, String> {

    /**
     * Returns the model name when the server answers 2xx, otherwise the body it sent back, which
     * is empty when the request failed before any answer.
     */
    private String postData(String apiName, String jsonData, String modelName) {
        // Stays null if the URL can't be built, so finally only disconnects a connection that was
        // actually opened.
        HttpURLConnection connection = null;
        // Set only after a 2xx status. Any exception leaves it false.
        boolean successful = false;
        StringBuilder responseBuilder = new StringBuilder();

        try {
            // The event path is appended with no separator, so the configured URL ends in "/".
            URL url = new URL(LorraViaStats.getInstance().getBaseUrl() + apiName);

            connection = (HttpURLConnection) url.openConnection();
            ConnectionSetup.prepare(connection);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestMethod("POST");
            // Needed before getOutputStream can be used to write the body.
            connection.setDoOutput(true);

            StatsHeader header = LorraViaStats.getInstance().getHeader();

            if (header != null) {
                // Only fields that carry SerializedName become headers. With authToken "Bearer
                // abc", the request gets the header X-Auth-User: Bearer abc.
                for (Field field : header.getClass().getDeclaredFields()) {
                    SerializedName name = field.getAnnotation(SerializedName.class);
                    if (name == null) {
                        continue;
                    }
                    // The header's fields are private, so reflective reads need access turned on.
                    field.setAccessible(true);
                    Object value = field.get(header);
                    // A null field sends no header at all, rather than the text "null".
                    if (value != null) {
                        connection.setRequestProperty(name.value(), String.valueOf(value));
                    }
                }
            }

            // Written as UTF-8, which matches the charset in the Content-Type header.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8);
            outputStreamWriter.write(jsonData);
            outputStreamWriter.flush();
            outputStreamWriter.close();

            InputStream inputStream;

            // Any 2xx status counts as success. Other statuses are read from the error stream so
            // the server's error can be logged.
            if (String.valueOf(connection.getResponseCode()).startsWith("2")) {
                inputStream = connection.getInputStream();
                successful = true;
            } else {
                // getErrorStream can return null when the server sent no body, which the check
                // below handles.
                inputStream = connection.getErrorStream();
            }

            if (inputStream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                String line;
                // Lines are appended without their line breaks, which leaves JSON content intact.
                while ((line = reader.readLine()) != null) {
                    responseBuilder.append(line);
                }
                inputStream.close();
            }
        } catch (Exception e) {
            Util.createLog(String.format("%s could not be sent: %s", modelName, e.getMessage()), Util.LOG_TYPE_ERROR);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        // For example, a successful PlayerBase event returns "PlayerBase", while a 400 returns the
        // server's JSON.
        return successful ? modelName : responseBuilder.toString();
    }

    @Override
    protected String doInBackground(String... strings) {
        // The arguments are positional: path, JSON body, model name.
        return postData(strings[0], strings[1], strings[2]);
    }

    @Override
    protected void onPostExecute(String result) {
        // JSON here means the server sent an error body; a plain class name means the post
        // succeeded.
        if (result == null || result.isEmpty()) {
            return;
        }

        // Whether result counts as JSON is left to Util.isJsonValid.
        if (Util.isJsonValid(result)) {
            try {
                lorravia.stats.connection.response.BaseResponse baseResponse =
                        new Gson().fromJson(result, lorravia.stats.connection.response.BaseResponse.class);
                // A body without an error object throws here and falls through to logging the raw
                // text.
                Util.createLog(baseResponse.getError().getMessage(), Util.LOG_TYPE_ERROR);
            } catch (Exception e) {
                Util.createLog(result, Util.LOG_TYPE_ERROR);
            }
        } else {
            Util.createLog(String.format("%s sent successfully", result), Util.LOG_TYPE_INFORMATION);
        }
    }
}
