/*
 * Implemented by whoever sets itself as delegate on a QuarkAsyncConnection.
 */
package com.ixrerel.blu.android.utils;

/**
 * Receives the body of a QuarkAsyncConnection request on the main thread (null when it failed).
 */
public interface QuarkConnectionResponse {
	void QuarkConnectionFinish(String output);
}
