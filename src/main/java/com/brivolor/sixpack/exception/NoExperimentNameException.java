package com.brivolor.sixpack.exception;

/**
 * Unchecked. ExperimentBuilder.build throws it when no experiment name was set.
 */
public class NoExperimentNameException extends RuntimeException {

    public NoExperimentNameException() {
        super("You must specify a name for an Experiment");
    }
}
