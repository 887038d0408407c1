/*
 * Stand-in for a VisualOn OSMP track's key/value properties (not served by Maven Central).
 */
package com.visualon.OSMPPlayer;

public interface VOOSMPAssetProperty {
    int getPropertyCount();

    String getKey(int index);

    Object getValue(int index);
}
