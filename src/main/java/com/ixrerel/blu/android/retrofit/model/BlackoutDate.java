/*
 * Holds the begin and end strings of one blackout period, with getters only.
 */
package com.ixrerel.blu.android.retrofit.model;

public class BlackoutDate {

    public String getBegin() {
        return begin;
    }

    public String getEnd() {
        return end;
    }

    private String begin;

    private String end;

    public BlackoutDate() {
    }
}
