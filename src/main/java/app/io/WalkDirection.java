/*
 * Two constants for the order of a walk: top-down or bottom-up.
 */
package app.io;

public enum WalkDirection {
	TOP_DOWN,
	BOTTOM_UP
}
