/*
 * Request body carrying only an email address.
 */
package com.ixrerel.blu.android.retrofitagw.payload

data class GenerateOtpPayload(
    val email: String
)
