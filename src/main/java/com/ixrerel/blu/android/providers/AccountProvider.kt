/*
 * Stores one user's access and refresh tokens and serves them to other apps through Android's
 * content provider interface. insert and update encrypt incoming tokens with AESCrypto and write
 * them into the single user record from AppDatabase, and delete clears that record. query decrypts
 * the tokens and returns them only when one of the calling package's signing certificates,
 * Base64-encoded, equals the signature string resource. Every operation first requires the URI to
 * match code 1, the bare authtoken path.
 */
package com.ixrerel.blu.android.providers

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Build
import android.util.Base64
import android.util.Log

import com.ixrerel.blu.android.R
import com.ixrerel.blu.android.crypto.AESCrypto

import storage.AppDatabase

class AccountProvider : ContentProvider() {

    companion object {
        private val tag = AccountProvider::class.java.simpleName
    }

    /**
     * Built during construction, so ProviderConfig.authority() must already work then. Every
     * method compares only against code 1, so an authtoken/# URI is rejected like an unknown one.
     */
    private val uriMatcher = buildUriMatcher()

    private fun buildUriMatcher(): UriMatcher {
        val uriMatcher = UriMatcher(UriMatcher.NO_MATCH)
        val authority = ProviderConfig.authority()

        uriMatcher.addURI(authority, "authtoken", 1)
        uriMatcher.addURI(authority, "authtoken/#", 2)

        return uriMatcher
    }

    /**
     * No setup is done here, because the database is obtained lazily on first use.
     */
    override fun onCreate(): Boolean = true

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        Log.d(tag, "delete(uri=$uri)")

        return if (uriMatcher.match(uri) == 1) {

            database.clearUser()

            // Reports 1 row whatever the selection arguments are.
            1
        } else throw IllegalArgumentException("Invalid URI for delete")
    }

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        Log.d(tag, "insert(uri=$uri, values=${values?.keySet()})")

        return if (uriMatcher.match(uri) == 1) {
            val accessToken = values?.getAsString("access_token")

            // Both tokens are mandatory on insert, unlike update. requireNotNull throws
            // IllegalArgumentException, which insert does not catch.
            requireNotNull(accessToken) { "Access token is missing" }

            val refreshToken = values?.getAsString("refresh_token")

            requireNotNull(refreshToken) { "Refresh token is missing" }

            // The existing user record is changed in place, so insert replaces the stored tokens
            // rather than adding a row.
            val user = database.getUser()

            user.accessToken = AESCrypto.getInstance().encrypt(accessToken)
            user.refreshToken = AESCrypto.getInstance().encrypt(refreshToken)

            database.saveUser(user)

            Uri.parse("${ProviderConfig.baseUri()}/token")
        } else throw IllegalArgumentException("Invalid URI for insert")
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        return try {
            Log.d(tag, "query(uri=$uri)")

            if (uriMatcher.match(uri) == 1) {

                val context = context ?: return null

                val packageInfo = when {

                    // Each branch uses the getPackageInfo overload and certificate flag available
                    // at that API level. From P onward the newer signingInfo is read, and earlier
                    // releases read the older signatures field.
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                        context.packageManager?.getPackageInfo(
                            callingPackage ?: "",
                            PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES.toLong())
                        )
                    }

                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
                        context.packageManager?.getPackageInfo(
                            callingPackage ?: "",
                            PackageManager.GET_SIGNING_CERTIFICATES
                        )
                    }

                    else -> {
                        @Suppress("DEPRECATION")
                        context.packageManager?.getPackageInfo(
                            callingPackage ?: "",
                            PackageManager.GET_SIGNATURES
                        )
                    }
                }

                val signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // With several signers, the current apkContentsSigners are compared. With one
                    // signer, the whole rotation history is compared, so an older rotated
                    // certificate also matches.
                    if (packageInfo?.signingInfo?.hasMultipleSigners() == true)
                        packageInfo.signingInfo?.apkContentsSigners
                    else
                        packageInfo?.signingInfo?.signingCertificateHistory
                } else {
                    @Suppress("DEPRECATION")
                    packageInfo?.signatures
                }

                // The resource must hold the unwrapped Base64 form of the certificate bytes,
                // because that is the exact string comparison below.
                val expected = context.resources?.getString(R.string.signature)

                if (expected == null) {
                    Log.e(tag, "Certificate string resource is null")
                    return null
                }

                Log.d(tag, "Expected signature from strings.xml: $expected")

                // Every signer is checked and logged; one match is enough to grant access
                val matched = (signatures?.count { signature ->

                    val actual = Base64.encodeToString(signature.toByteArray(), Base64.NO_WRAP)

                    Log.d(tag, "Actual signature from calling app: $actual")

                    val isMatch = actual == expected

                    if (isMatch) Log.d(tag, "✅ Signatures matched!") else Log.d(tag, "❌ Signatures did not match")

                    isMatch

                } ?: 0) > 0

                // A null signature array counts as zero matches and falls through to the
                // SecurityException.
                if (matched) {

                    try {

                        val user = database.getUser()

                        val accessToken = AESCrypto.getInstance().decrypt(user.accessToken)
                        val refreshToken = AESCrypto.getInstance().decrypt(user.refreshToken)

                        val cursor = MatrixCursor(arrayOf("access_token", "refresh_token"))
                        cursor.addRow(arrayOf(accessToken, refreshToken))
                        // The result is a single row holding the decrypted tokens under the
                        // access_token and refresh_token columns.
                        cursor

                    } catch (e: Exception) {
                        Log.e(tag, "Error accessing user data: ${e.message}", e)
                        null
                    }

                } else throw SecurityException("Caller's certificate doesn't match")

            } else throw IllegalArgumentException("Invalid URI for query")

        } catch (e: Exception) {
            // This catch turns the SecurityException and IllegalArgumentException thrown above
            // into a logged null, so query never throws them, unlike insert, update and delete.
            Log.e(tag, "Error in query: ${e.message}", e)
            null
        }
    }

    /**
     * Only the keys that are supplied are re-encrypted and replaced. For example, values holding
     * just refresh_token leave the stored access token unchanged, and the method still returns 1.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        Log.d(tag, "update(uri=$uri, values=${values?.keySet()})")

        return if (uriMatcher.match(uri) == 1) {
            val accessToken = values?.getAsString("access_token")
            val refreshToken = values?.getAsString("refresh_token")

            val user = database.getUser()

            if (accessToken != null) user.accessToken = AESCrypto.getInstance().encrypt(accessToken)
            if (refreshToken != null) user.refreshToken = AESCrypto.getInstance().encrypt(refreshToken)

            database.updateUser(user)

            1
        } else throw IllegalArgumentException("Invalid URI for update")
    }

    /**
     * Lazy, so AppDatabase.getInstance() is first called by the first operation rather than during
     * onCreate.
     */
    private val database by lazy {
        AppDatabase.getInstance()
    }
}
