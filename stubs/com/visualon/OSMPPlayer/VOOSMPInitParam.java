/*
 * Stand-in for the VisualOn OSMP player's init parameters (not served by Maven Central).
 */
package com.visualon.OSMPPlayer;

import android.content.Context;

public class VOOSMPInitParam {
    private String libraryPath;
    private Context context;

    public void setLibraryPath(String libraryPath) {
        this.libraryPath = libraryPath;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
