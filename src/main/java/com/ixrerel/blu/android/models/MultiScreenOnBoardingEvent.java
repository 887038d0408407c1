/*
 * Holds one action string, set in the constructor, with no accessor.
 */
package com.ixrerel.blu.android.models;

public class MultiScreenOnBoardingEvent {
    private String action;

    public MultiScreenOnBoardingEvent(String action) {
        this.action = action;
    }
}
