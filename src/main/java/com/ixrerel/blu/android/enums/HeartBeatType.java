/*
 * Two heartbeat modes with no data attached to either.
 */
package com.ixrerel.blu.android.enums;

public enum HeartBeatType {
    SET, CHECK;
}
