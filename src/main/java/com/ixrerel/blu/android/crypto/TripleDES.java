/*
 * Encrypts UTF-8 text with DESede and returns it as Base64. It can also swap characters to make
 * the output URL-safe. The key is supplied by the caller, and getKey is provided by the loaded
 * native library.
 */
package com.ixrerel.blu.android.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class TripleDES {

    static {
        // This must run before getKey is called, since getKey has no Java body.
        System.loadLibrary("native-lib");
    }

    private static TripleDES instance = null;

    // Methods
    public static TripleDES getInstance() {
        // The instance is created lazily on the first call, and later calls return that same
        // object.
        if (instance == null)
            instance = new TripleDES();

        return instance;
    }

    public native String getKey();

    public String encrypt(String data, String key, boolean isUrlEncode) {
        // These bytes are used as the DESede key directly, so a key of unsuitable length fails
        // during setup.
        byte[] keyBytes = key.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "DESede");
        Cipher cipher;
        String crypt = "";

        try {
            cipher = Cipher.getInstance("DESede");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] scrambleBytes = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            // Standard alphabet with padding on one line; the URL-safe form is made below.
            scrambleBytes = Base64.encode(scrambleBytes, Base64.NO_WRAP);
            crypt = new String(scrambleBytes);
            if (isUrlEncode)
                crypt = crypt.replace("/", "_").replace("+", "-").replace("=", ",");
        } catch (Exception ex) {
            // Any failure is only printed, so callers get an empty string back.
            ex.printStackTrace();
        }

        return crypt;
    }
}
