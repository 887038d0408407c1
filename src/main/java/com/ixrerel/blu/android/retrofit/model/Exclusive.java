/*
 * Three exclusivity values. toString returns the lowercase text each constant was built with, such
 * as "yes".
 */
package com.ixrerel.blu.android.retrofit.model;

public enum Exclusive
{
    YES( "yes" ),
    NO( "no" ),
    ONLYBLUTV( "onlyblutv" );

    private String type;
    Exclusive(String type)
    {
        this.type = type;
    }

    @Override
    public String toString() {
        return this.type;
    }
}
