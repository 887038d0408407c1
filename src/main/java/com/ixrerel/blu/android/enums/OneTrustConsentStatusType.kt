/*
 * Maps consent states to integer codes, and only code 1 counts as given.
 */
package com.ixrerel.blu.android.enums

enum class OneTrustConsentStatusType(val status: Int) {
    GIVEN(1),
    NOT_GIVEN(0),
    UNKNOWN_CONSENT(-1);

    companion object {
        fun isConsentGiven(status: Int) = status == GIVEN.status
    }
}
