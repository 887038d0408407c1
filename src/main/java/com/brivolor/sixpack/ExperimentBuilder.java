/*
 * Collects an experiment's name, alternatives, optional forced alternative and traffic fraction
 * through chained setters, then build() checks that a name and at least one alternative are
 * present and creates an Experiment. Each setter validates its own argument at once. build()
 * catches the cases where a setter was never called. The alternatives list grows across calls and
 * is handed to the Experiment as the same list object.
 */
package com.brivolor.sixpack;

import android.text.TextUtils;

import com.brivolor.sixpack.exception.BadTrafficFractionException;
import com.brivolor.sixpack.exception.NoAlternativesException;
import com.brivolor.sixpack.exception.NoExperimentNameException;
import com.brivolor.sixpack.network.models.Alternative;
import com.brivolor.sixpack.network.models.Experiment;

import java.util.ArrayList;
import java.util.Collections;

public class ExperimentBuilder {

    /**
     * Stays null until the first withAlternatives call, which is why build() checks for both null
     * and empty.
     */
    private ArrayList<Alternative> alternatives;

    private Alternative forcedChoice;
    /**
     * Stays 0f unless withTrafficFraction is called, and build() passes it on without a check.
     */
    private float trafficFraction;
    private String name;

    public ExperimentBuilder() {

    }

    /**
     * Throws NoExperimentNameException when withName was never called, and NoAlternativesException
     * when withAlternatives was never called; forcedChoice may still be null here.
     */
    public Experiment build() {

        if (name == null || name.length() == 0) {
            throw new NoExperimentNameException();
        }

        if (alternatives == null || alternatives.isEmpty()) {
            throw new NoAlternativesException();
        }

        return new Experiment(name, alternatives, forcedChoice, trafficFraction);
    }

    /**
     * Appends to what earlier calls added: withAlternatives(a, b) followed by withAlternatives(c)
     * gives [a, b, c]; the first argument is required, and a null varargs array is skipped.
     */
    public ExperimentBuilder withAlternatives(final Alternative alternative, final Alternative... alternatives) {

        if (alternative == null) {
            throw new IllegalArgumentException("Cannot create experiment with null control");
        }

        if (this.alternatives == null) {
            this.alternatives = new ArrayList<Alternative>();
        }

        this.alternatives.add(alternative);

        if (alternatives != null) {
            // Null elements inside the varargs array are added as they are; only the first
            // argument is checked for null.
            Collections.addAll(this.alternatives, alternatives);
        }

        return this;
    }

    public ExperimentBuilder withForcedChoice(Alternative force) {
        forcedChoice = force;

        return this;
    }

    public ExperimentBuilder withName(String experimentName) {

        // TextUtils.isEmpty rejects both null and "", so a name that passes here also passes the
        // check in build().
        if (TextUtils.isEmpty(experimentName)) {
            throw new IllegalArgumentException("Experiment name cannot be empty or null!");
        } else {
            name = experimentName;
        }

        return this;
    }

    /**
     * Sets the fraction of traffic that should be included in the experiment.
     * The fraction must be between 0 and 1 inclusive.
     *
     * @param fraction The traffic fraction to use in the experiment
     * @return this ExperimentBuilder
     */
    public ExperimentBuilder withTrafficFraction(float fraction) {
        // The bounds are inclusive, so 0 and 1 are accepted while 1.01 or -0.1 throw
        // BadTrafficFractionException.
        if (fraction < 0 || fraction > 1) {
            throw new BadTrafficFractionException();
        } else {
            trafficFraction = fraction;
        }

        return this;
    }
}
