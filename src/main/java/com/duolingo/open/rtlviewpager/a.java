/*
 * Declares an empty package-private class that has no fields, constructors or methods.
 */
package com.duolingo.open.rtlviewpager;

class a {
}
