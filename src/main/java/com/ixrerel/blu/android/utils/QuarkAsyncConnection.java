/*
 * Every Quark request in this package goes through the static request method. It opens one HTTP
 * connection, optionally streams a fixed-length body, and returns the whole response decoded as
 * UTF-8, or null on any failure. The outer task runs it as a GET for execute(url) and passes the
 * outcome to delegate on the main thread. getJsonString runs the same GET on a throwaway thread
 * and blocks its caller until that thread ends. The nested tasks build the favourites and ratings
 * addresses from QuarkConfigurations and reuse request, as QuarkAsyncPostConnection does.
 */
package com.ixrerel.blu.android.utils;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * GET request to the Quark content API: execute(url) loads the body in the background and hands it
 * to delegate.QuarkConnectionFinish on the main thread (null when the request failed). The nested
 * tasks write the user's favourites and ratings.
 */
public class QuarkAsyncConnection extends AsyncTask<String, Void, String> {
	private static final String TAG = "QuarkAsyncConnection";
	/**
	 * Used for both the connect and the read time-out, so one request can run for about 60 s
	 * before it fails.
	 */
	static final int TIMEOUT_MS = 30000;

	/** Favourites resource, relative to QuarkConfigurations.API_URL. */
	static final String FAVORITES_PATH = "UserPreferences";
	/** Ratings resource, relative to QuarkConfigurations.API_URL. */
	static final String RATINGS_PATH = "Ratings";

	public QuarkConnectionResponse delegate = null;

	@Override
	protected String doInBackground(String... urls) {
		// A missing address still reaches onPostExecute, so the delegate gets null, the same as
		// for a failed request.
		if (urls == null || urls.length == 0 || urls[0] == null) {
			return null;
		}
		return request("GET", urls[0], null, null);
	}

	@Override
	protected void onPostExecute(String result) {
		// Without a delegate the body is simply dropped.
		if (delegate != null) {
			delegate.QuarkConnectionFinish(result);
		}
	}

	/**
	 * Loads the body of a GET request and waits for it: the request runs on a worker thread (the
	 * callers are on the main thread, where network access is not allowed). Null when it failed.
	 */
	public static String getJsonString(final String url) {
		if (url == null) {
			return null;
		}
		// A one-element array, so the anonymous Runnable can hand its result back through an
		// effectively final local.
		final String[] result = new String[1];
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				result[0] = request("GET", url, null, null);
			}
		}, TAG);
		worker.start();
		try {
			// Connect and read time-outs bound the request; this only bounds the wait for them.
			worker.join(2L * TIMEOUT_MS + 1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
		// Still null if the worker has not finished within 61 000 ms (2 × 30 000 + 1000); the
		// worker then keeps running on its own.
		return result[0];
	}

	/**
	 * Sends one request and returns the response body, or null on a connection error or an HTTP
	 * status of 400 and above.
	 */
	static String request(String method, String address, String contentType, String body) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(address).openConnection();
			connection.setRequestMethod(method);
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setUseCaches(false);
			connection.setRequestProperty("Accept", "application/json");
			if (body != null) {
				// Encoded first so the exact byte count is known; fixed-length streaming must be
				// set before the connection opens, and it sends that count as the body length.
				byte[] bytes = body.getBytes("UTF-8");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType);
				connection.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = connection.getOutputStream();
				try {
					out.write(bytes);
				} finally {
					out.close();
				}
			}
			// Reading the status sends the request and waits for the reply; codes below 400,
			// redirects included, fall through to reading the body.
			int code = connection.getResponseCode();
			if (code >= 400) {
				Log.w(TAG, method + " " + address + " answered " + code);
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] chunk = new byte[8192];
				int n;
				while ((n = in.read(chunk)) != -1) {
					buffer.write(chunk, 0, n);
				}
				// Decoded only once all bytes are in, so a multi-byte character split across two
				// 8192-byte chunks is not broken.
				return buffer.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException | RuntimeException e) {
			Log.w(TAG, method + " " + address + " failed: " + e);
			return null;
		} finally {
			if (connection != null) {
				// Runs after every return above, including the failure ones.
				connection.disconnect();
			}
		}
	}

	/** Adds an item to the user's favourites: data holds User, Type and Item. */
	public static class AddToFavoriteTask extends AsyncTask<Void, Void, String> {
		private Map<String, Object> data = new HashMap<String, Object>();

		public void setData(Map<String, Object> data) {
			this.data = data;
		}

		@Override
		protected String doInBackground(Void... params) {
			// The whole map becomes one JSON object; setData replaces the map rather than merging
			// into it.
			return request("POST", QuarkConfigurations.API_URL + FAVORITES_PATH, "application/json",
					new JSONObject(data).toString());
		}
	}

	/** Removes an item from the user's favourites. */
	public static class DeleteFromFavoritesTask extends AsyncTask<Void, Void, String> {
		private String id;
		private String userId;

		public void setId(String id) {
			this.id = id;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		@Override
		protected String doInBackground(Void... params) {
			// For userId "a b" and id "7" the address ends in
			// UserPreferences?type=Favorite&user=a%20b&item=7.
			String query = QuarkConfigurations.FAVORITE
					+ "&" + QuarkConfigurations.USER + Uri.encode(userId)
					+ "&item=" + Uri.encode(id);
			return request("DELETE", QuarkConfigurations.API_URL + FAVORITES_PATH + "?" + query, null, null);
		}
	}

	/** Rates an item: data holds UserName, Point and Item. */
	public static class RateTask extends AsyncTask<Void, Void, String> {
		private Map<String, Object> data = new HashMap<String, Object>();

		public void setData(Map<String, Object> data) {
			this.data = data;
		}

		@Override
		protected String doInBackground(Void... params) {
			// Same POST shape as AddToFavoriteTask, only sent to the ratings resource.
			return request("POST", QuarkConfigurations.API_URL + RATINGS_PATH, "application/json",
					new JSONObject(data).toString());
		}
	}
}
