/*
 * Request body carrying an email and a code for account deletion.
 */
package com.ixrerel.blu.android.retrofitagw.payload

data class DeleteAccountPayload(
    val email: String,
    val code: String
)
