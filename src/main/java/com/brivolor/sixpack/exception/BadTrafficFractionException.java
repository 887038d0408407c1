/*
 * Unchecked exception thrown by withTrafficFraction when the fraction lies outside 0 to 1.
 */
package com.brivolor.sixpack.exception;

public class BadTrafficFractionException extends RuntimeException {

    public BadTrafficFractionException() {
        super("Traffic Fraction must be >= 0 and <= 1");
    }
}
