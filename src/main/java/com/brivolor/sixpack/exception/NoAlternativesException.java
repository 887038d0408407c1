/*
 * Unchecked exception thrown by build() when no alternative was ever added to the builder.
 */
package com.brivolor.sixpack.exception;

public class NoAlternativesException extends RuntimeException {

    public NoAlternativesException() {
        super("You must specify at least one Alternative for an Experiment");
    }
}
