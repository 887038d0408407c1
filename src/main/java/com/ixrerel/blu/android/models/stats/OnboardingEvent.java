/*
 * Wraps one action string, which is set only through the constructor.
 */
package com.ixrerel.blu.android.models.stats;

public class OnboardingEvent {

    private String action;

    public OnboardingEvent(String action) {
        this.action = action;
    }
}
