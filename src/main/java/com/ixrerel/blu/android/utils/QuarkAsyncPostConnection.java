/*
 * Sends one form-encoded POST through QuarkAsyncConnection.request, so it shares that method's
 * time-outs, UTF-8 handling and null-on-failure rule. params[0] is the full address and the
 * optional params[1] is the already encoded body.
 */
package com.ixrerel.blu.android.utils;

import android.os.AsyncTask;

/**
 * POST request to a Quark service (login, entitlement): execute(url, body) sends the
 * form-encoded body in the background and hands the response body to
 * delegate.QuarkPostConnectionFinish on the main thread (null when the request failed).
 */
public class QuarkAsyncPostConnection extends AsyncTask<String, Void, String> {
	public QuarkPostConnectionResponse delegate = null;

	@Override
	protected String doInBackground(String... params) {
		if (params == null || params.length == 0 || params[0] == null) {
			return null;
		}
		// A missing body becomes an empty one, so the request still goes out as a POST with zero
		// length.
		String body = params.length > 1 && params[1] != null ? params[1] : "";
		return QuarkAsyncConnection.request("POST", params[0], "application/x-www-form-urlencoded", body);
	}

	@Override
	protected void onPostExecute(String result) {
		if (delegate != null) {
			delegate.QuarkPostConnectionFinish(result);
		}
	}
}
