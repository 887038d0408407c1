/*
 * Profile kinds whose toString gives the lowercase words adult and kids rather than the constant
 * names.
 */
package com.ixrerel.blu.android.enums;

public enum ProfileType {

    ADULT {
        @Override
        public String toString() {
            return "adult";
        }
    },
    KIDS {
        @Override
        public String toString() {
            return "kids";
        }
    };
}
