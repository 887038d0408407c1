/*
 * Stand-in for the Instana mobile monitoring SDK's reporting option (not served by Maven Central;
 * the app's code named it f4.a). Only AUTO is used.
 */
package com.instana.android.core;

public enum ReportingMode {
    AUTO
}
