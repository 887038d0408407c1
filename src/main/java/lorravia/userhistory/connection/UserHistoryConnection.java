/*
 * Sends user-history requests off the main thread through three AsyncTask types, and each one
 * reports to a Callback once its call ends. UpdateApi and CollectApi POST a JSON body to a path
 * under the update or collect base URL and return the caller's id on a 2xx answer. DeliveryApi
 * runs a GET or a POST against the delivery base URL and returns the answer body itself. Every
 * request takes its base URL and its header object from the LorraViaUserHistory singleton.
 * doInBackground makes the network call, then onPostExecute runs on the main thread and picks
 * onSuccess or onError from the status and the body.
 */
package lorravia.userhistory.connection;

import android.os.AsyncTask;

import lorravia.userhistory.LorraViaUserHistory;
import lorravia.userhistory.connection.callback.Callback;
import lorravia.userhistory.connection.response.Response;
import lorravia.userhistory.utils.Util;

import com.google.gson.Gson;

import network.ConnectionSetup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;

import java.net.HttpURLConnection;

import com.google.gson.annotations.SerializedName;

public class UserHistoryConnection {

    public static class UpdateApi extends AsyncTask<String, Void, String> {

        /**
         * Receives the outcome in onPostExecute; when it is null, only a log line is written.
         */
        private Callback callback;
        /**
         * Written by postData on the worker thread and read later by onPostExecute, so it carries
         * the status class from one step to the next; it is reset to false at the start of every
         * request.
         */
        private boolean isSuccess;

        public UpdateApi(Callback pCallback) {
            this.callback = pCallback;
        }

        /**
         * acquisitionsUrl is appended to the update base URL as it stands, so a base ending in "/"
         * plus "items" gives base/items. Example: a 204 answer returns id; a 404 answer returns
         * its error body.
         */
        private String postData(String acquisitionsUrl, String data, String id) {
            StringBuilder result = new StringBuilder();
            isSuccess = false;
            String currentUrl = LorraViaUserHistory.getInstance().getUpdateBaseUrl() + acquisitionsUrl;
            HttpURLConnection urlConnection = null;

            try {
                URL url = new URL(currentUrl);
                URLConnection connection = url.openConnection();
                // prepare works on the unopened connection, before the headers below are set.
                ConnectionSetup.prepare(connection);

                // HttpURLConnection is also the type of an https connection, so http and https base
                // URLs both work; any other scheme makes this cast throw, and the catch below
                // leaves the result empty.
                urlConnection = (HttpURLConnection) connection;

                urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf8");
                urlConnection.setRequestProperty("Accept", "application/json");

                // The method, the headers and doOutput all have to be set before getOutputStream
                // connects, because HttpURLConnection rejects request properties once it is
                // connected.
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);

                // With no header in the singleton, the loop is skipped and no header fields are
                // added.
                UserHistoryHeader header = LorraViaUserHistory.getInstance().getHeader();

                if (header != null) {
                    // getDeclaredFields lists the fields of the runtime class itself, private ones
                    // included, which is why setAccessible is needed before they are read. For
                    // UserHistoryHeader the single field gives X-Auth-User: Bearer <token>.
                    Field[] fields = header.getClass().getDeclaredFields();
                    for (Field field : fields) {
                        // Every declared field of the header class must carry SerializedName, since
                        // getAnnotation returns null otherwise and the exception ends the request
                        // in the catch below. String.valueOf sends a null field as the text
                        // "null".
                        String objectKey = field.getAnnotation(SerializedName.class).value();
                        field.setAccessible(true);
                        urlConnection.setRequestProperty(objectKey, String.valueOf(field.get(header)));
                    }
                }

                // OutputStreamWriter without a charset uses the platform default, which is UTF-8
                // on Android, matching the declared Content-Type. Opening this stream connects.
                OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                wr.write(data);
                wr.flush();

                InputStream inputStream;
                // A code counts as success when its decimal text starts with 2, so every code from
                // 200 to 299 does. -1, which is returned for an answer that is not valid HTTP,
                // goes to the error branch.
                if (String.valueOf(urlConnection.getResponseCode()).startsWith("2")) {
                    inputStream = urlConnection.getInputStream();
                    isSuccess = true;
                } else {
                    inputStream = urlConnection.getErrorStream();
                }

                BufferedReader bufferedReader =
                        new BufferedReader(new InputStreamReader(inputStream));

                // readLine drops line breaks, so a body spread over several lines is joined into
                // one, e.g. "{" and "}" become "{}".
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    result.append(line);
                }

                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // A malformed URL or a network or read failure is only printed, and the method
                // falls through to its return with whatever was read so far, often an empty
                // string.
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    try {
                        // This runs on every path that got as far as the cast and releases the
                        // connection.
                        urlConnection.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            /**
             * If the request failed, the response body is returned,
             * otherwise the given id.
             */
            if (isSuccess == false) {
                return result.toString();
            } else {
                return id;
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                return postData(strings[0], strings[1], strings[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String jsonBody) {
            // A null result, or an empty id after a successful request, reaches no callback at
            // all.
            if (jsonBody == null) {
                return;
            }

            if (jsonBody.isEmpty() && isSuccess) {
                return;
            }

            if (callback != null) {
                /**
                 * A failed request or a JSON body is an error response;
                 * anything else is the id of the updated item.
                 */
                if (!isSuccess || Util.isJsonValid(jsonBody)) {
                    Response response = null;
                    try {
                        Gson gson = new Gson();
                        // If parsing succeeds but getError is null, the exception comes after
                        // response is assigned, so onError still gets the parsed object. An empty
                        // body parses to null, and onError then receives null.
                        response = gson.fromJson(jsonBody, Response.class);
                        Util.createLog(response.getError().getMessage(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callback.onError(response);
                } else {
                    // On success jsonBody holds the id that was passed to execute, not the
                    // server's answer.
                    Util.createLog(String.format("%s updated successfully", jsonBody), 2);
                    callback.onSuccess(jsonBody);
                }
            } else {
                Util.createLog("You cant pass callback null", 0);
            }
        }
    }

    public static class DeliveryApi extends AsyncTask<String, Void, String> {

        /**
         * Selects the request that doInBackground makes; any value other than GET, null included,
         * takes the POST path.
         */
        public enum HttpMethod {
            GET, POST
        }

        private Callback callback;
        private HttpMethod method;

        public DeliveryApi(HttpMethod pMethod, Callback pCallback) {
            this.method = pMethod;
            this.callback = pCallback;
        }

        /**
         * Follows the same steps as UpdateApi.postData, but with GET, no body and no success flag.
         * The result is the body of a 2xx or an error answer, or an empty string if the request
         * fails before any answer.
         */
        private String getData(String deliveryUrl) {
            StringBuilder result = new StringBuilder();
            String currentUrl = LorraViaUserHistory.getInstance().getDeliveryBaseUrl() + deliveryUrl;
            HttpURLConnection urlConnection = null;

            try {
                URL url = new URL(currentUrl);
                URLConnection connection = url.openConnection();
                ConnectionSetup.prepare(connection);

                urlConnection = (HttpURLConnection) connection;
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf8");
                urlConnection.setRequestProperty("Accept", "application/json");
                // Without doOutput, getResponseCode below is what connects, after all the headers
                // are set.
                urlConnection.setRequestMethod("GET");

                UserHistoryHeader header = LorraViaUserHistory.getInstance().getHeader();

                if (header != null) {
                    Field[] fields = header.getClass().getDeclaredFields();
                    for (Field field : fields) {
                        String objectKey = field.getAnnotation(SerializedName.class).value();
                        field.setAccessible(true);
                        urlConnection.setRequestProperty(objectKey, String.valueOf(field.get(header)));
                    }
                }

                InputStream inputStream;
                if (String.valueOf(urlConnection.getResponseCode()).startsWith("2")) {
                    inputStream = urlConnection.getInputStream();
                } else {
                    inputStream = urlConnection.getErrorStream();
                }

                BufferedReader bufferedReader =
                        new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    result.append(line);
                }

                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    try {
                        urlConnection.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return result.toString();
        }

        /**
         * Writes data and, unlike UpdateApi.postData, returns the answer body whatever the status
         * code.
         */
        private String postData(String deliveryUrl, String data) {
            StringBuilder result = new StringBuilder();
            String currentUrl = LorraViaUserHistory.getInstance().getDeliveryBaseUrl() + deliveryUrl;
            HttpURLConnection urlConnection = null;

            try {
                URL url = new URL(currentUrl);
                URLConnection connection = url.openConnection();
                ConnectionSetup.prepare(connection);

                urlConnection = (HttpURLConnection) connection;
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf8");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);

                UserHistoryHeader header = LorraViaUserHistory.getInstance().getHeader();

                if (header != null) {
                    Field[] fields = header.getClass().getDeclaredFields();
                    for (Field field : fields) {
                        String objectKey = field.getAnnotation(SerializedName.class).value();
                        field.setAccessible(true);
                        urlConnection.setRequestProperty(objectKey, String.valueOf(field.get(header)));
                    }
                }

                OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                wr.write(data);
                wr.flush();

                InputStream inputStream;
                if (String.valueOf(urlConnection.getResponseCode()).startsWith("2")) {
                    inputStream = urlConnection.getInputStream();
                } else {
                    inputStream = urlConnection.getErrorStream();
                }

                BufferedReader bufferedReader =
                        new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    result.append(line);
                }

                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    try {
                        urlConnection.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return result.toString();
        }

        @Override
        protected String doInBackground(String... strings) {
            if (method == HttpMethod.GET) {
                return getData(strings[0]);
            } else {
                return postData(strings[0], strings[1]);
            }
        }

        @Override
        protected void onPostExecute(String jsonBody) {
            // A null body reaches no callback. An empty one, left by a request that failed or
            // answered no body, is passed on as an error below.
            if (jsonBody == null) {
                return;
            }

            if (callback != null) {
                /**
                 * A valid JSON body is parsed as a Response; it is passed
                 * on as an error if it carries one, otherwise as success.
                 */
                if (Util.isJsonValid(jsonBody)) {
                    Response response = null;
                    try {
                        Gson gson = new Gson();
                        response = gson.fromJson(jsonBody, Response.class);
                        // The status code plays no part here: a JSON answer goes to onError only
                        // if it carries an error object, and to onSuccess otherwise.
                        if (response.getError() != null) {
                            Util.createLog(response.getError().getMessage(), 0);
                            callback.onError(response);
                        } else {
                            callback.onSuccess(jsonBody);
                        }
                    } catch (Exception e) {
                        // If Gson, the log call or either callback throws, onError gets whatever
                        // was parsed, which is null when Gson itself failed.
                        e.printStackTrace();
                        callback.onError(response);
                    }
                } else {
                    Util.createLog("Empty response", 0);
                    // The error callback gets a new Response here rather than null.
                    callback.onError(new Response());
                }
            } else {
                Util.createLog("You cant pass callback null", 0);
            }
        }
    }

    public static class CollectApi extends AsyncTask<String, Void, String> {

        private Callback callback;
        private boolean isSuccess;

        /**
         * Without a callback the request is still sent and its result is still logged; only the
         * callback calls are skipped.
         */
        public CollectApi() {
        }

        public CollectApi(Callback pCallback) {
            this.callback = pCallback;
        }

        /**
         * Follows the same steps as UpdateApi.postData, against the collect base URL: it returns
         * id on a 2xx answer and the body that was read otherwise.
         */
        private String postData(String collecionsUrl, String data, String id) {
            StringBuilder result = new StringBuilder();
            isSuccess = false;
            String currentUrl = LorraViaUserHistory.getInstance().getCollectBaseUrl() + collecionsUrl;
            HttpURLConnection urlConnection = null;

            try {
                URL url = new URL(currentUrl);
                URLConnection connection = url.openConnection();
                ConnectionSetup.prepare(connection);

                urlConnection = (HttpURLConnection) connection;

                urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf8");
                urlConnection.setRequestProperty("Accept", "application/json");

                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);

                UserHistoryHeader header = LorraViaUserHistory.getInstance().getHeader();

                if (header != null) {
                    Field[] fields = header.getClass().getDeclaredFields();
                    for (Field field : fields) {
                        String objectKey = field.getAnnotation(SerializedName.class).value();
                        field.setAccessible(true);
                        urlConnection.setRequestProperty(objectKey, String.valueOf(field.get(header)));
                    }
                }

                OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                wr.write(data);
                wr.flush();

                InputStream inputStream;
                if (String.valueOf(urlConnection.getResponseCode()).startsWith("2")) {
                    inputStream = urlConnection.getInputStream();
                    isSuccess = true;
                } else {
                    inputStream = urlConnection.getErrorStream();
                }

                BufferedReader bufferedReader =
                        new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    result.append(line);
                }

                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    try {
                        urlConnection.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            /**
             * If the request failed, the response body is returned,
             * otherwise the given id.
             */
            if (isSuccess == false) {
                return result.toString();
            } else {
                return id;
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // Takes the path under the collect base URL, the JSON body and the id, in that order.
            // An exception here ends the task with null.
            try {
                return postData(strings[0], strings[1], strings[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String jsonBody) {
            if (jsonBody == null) {
                return;
            }

            // Unlike UpdateApi, any empty result is dropped whatever the status, so a failure
            // before any answer, which leaves the body empty, reaches no callback.
            if (jsonBody.isEmpty()) {
                return;
            }

            /**
             * A failed request or a JSON body is an error response;
             * anything else is the id of the sent item.
             */
            if (!isSuccess || Util.isJsonValid(jsonBody)) {
                Response response = null;
                try {
                    Gson gson = new Gson();
                    response = gson.fromJson(jsonBody, Response.class);
                    // Parsing and logging happen before the callback check, so the error is logged
                    // even for a task built without a callback.
                    Util.createLog(response.getError().getMessage(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onError(response);
                }
            } else {
                Util.createLog(String.format("%s sent successfully", jsonBody), 2);
                if (callback != null) {
                    callback.onSuccess(jsonBody);
                }
            }
        }
    }
}
