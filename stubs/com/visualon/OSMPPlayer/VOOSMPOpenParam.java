/*
 * Stand-in for the VisualOn OSMP player's open parameters (not served by Maven Central); the app
 * sets none.
 */
package com.visualon.OSMPPlayer;

public class VOOSMPOpenParam {
}
