/*
 * Posts one JSON payload to the stats server on a background thread and logs the outcome on the
 * main thread. Callers pass three strings to execute: the API path, the JSON body and a model
 * name. doInBackground hands them to postData, whose return value reaches onPostExecute. A 2xx
 * answer returns the model name and anything else returns the server's body; onPostExecute tells
 * the two apart by whether the text is valid JSON.
 */
package lorravia.stats.connection;

import android.os.AsyncTask;

import lorravia.stats.LorraViaStats;
import lorravia.stats.connection.response.BaseResponse;
import lorravia.stats.utils.Util;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;

import java.net.HttpURLConnection;

public class StatsConnection extends AsyncTask<String, Void, String> {
    private String postData(String apiName, String jsonData, String modelName) {
        HttpURLConnection connection = null;
        boolean successful = false;
        StringBuilder responseBuilder = new StringBuilder();

        try {
            // The base URL and path are joined with no separator, so the base must end with a
            // slash: ".../v1/" plus "event" gives ".../v1/event".
            String url = String.format("%s%s", LorraViaStats.getInstance().getBaseUrl(), apiName);
            URL httpUrl = new URL(url);

            // This cast succeeds for http and https URLs. Any other scheme throws here, the catch
            // swallows it, and an empty string is returned.
            connection = (HttpURLConnection) httpUrl.openConnection();
            connection.setRequestProperty("Content-Type", "application/json; charset=utf8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(connection.getOutputStream());
            outputStreamWriter.write(jsonData);
            outputStreamWriter.flush();

            InputStream inputStream;

            // Any status whose decimal text starts with 2 counts as success, e.g. 200 or 204,
            // while 404 or 500 read the error stream.
            if (String.valueOf(connection.getResponseCode()).startsWith("2")) {
                inputStream = connection.getInputStream();
                // This is set before the body is read, so an exception while reading a 2xx body
                // still returns the model name.
                successful = true;

            } else {
                // When the server sends no error body this is null, the reader constructor then
                // throws, and an empty string is returned.
                inputStream = connection.getErrorStream();
                successful = false;

            }

            BufferedReader inputStreamReader = new BufferedReader(new InputStreamReader(inputStream));

            String temp;
            // Lines are appended without separators, so a multi-line JSON body arrives joined on
            // one line.
            while ((temp = inputStreamReader.readLine()) != null) {
                responseBuilder.append(temp);
            }

            inputStream.close();
        } catch (Exception e) {
            e.getLocalizedMessage();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        // On success the model name is returned, otherwise whatever the server sent back
        return successful ? modelName : responseBuilder.toString();
    }

    @Override
    protected String doInBackground(String... strings) {
        // Expects exactly three arguments in this order; fewer throw
        // ArrayIndexOutOfBoundsException on the background thread.
        String apiName = strings[0];
        String jsonData = strings[1];
        String modelName = strings[2];

        return postData(apiName, jsonData, modelName);
    }

    @Override
    protected void onPostExecute(String modelName) {
        // The argument is either the model name or the server body, and only the body is expected
        // to be JSON.
        if (Util.isJsonValid(modelName)) {
            try {
                BaseResponse baseResponse = new Gson().fromJson(modelName, BaseResponse.class);
                // A body with no error object makes getError() return null; the resulting
                // exception is printed rather than logged.
                Util.createLog(baseResponse.getError().getMessage(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Util.createLog(String.format("%s sent successfully", modelName), 2);
        }
    }
}
