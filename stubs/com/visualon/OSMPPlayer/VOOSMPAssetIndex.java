/*
 * Stand-in for the VisualOn OSMP player's index of the tracks being played (not served by Maven
 * Central).
 */
package com.visualon.OSMPPlayer;

public interface VOOSMPAssetIndex {
    int getAudioIndex();
}
