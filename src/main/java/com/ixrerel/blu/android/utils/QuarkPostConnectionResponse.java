/*
 * Implemented by whoever sets itself as delegate on a QuarkAsyncPostConnection.
 */
package com.ixrerel.blu.android.utils;

/**
 * Receives the body of a QuarkAsyncPostConnection request on the main thread (null when it
 * failed).
 */
public interface QuarkPostConnectionResponse {
	void QuarkPostConnectionFinish(String output);
}
