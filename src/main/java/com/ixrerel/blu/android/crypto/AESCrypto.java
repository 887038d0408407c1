/*
 * Encrypts and decrypts strings with AES using the key returned by the native getKey method, and
 * exchanges ciphertext as Base64 text. One lazily created instance is shared. The native library
 * is loaded when the class initialises, before getKey can be called.
 */
package com.ixrerel.blu.android.crypto;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

public class AESCrypto {

    private static AESCrypto instance;

    static {
        System.loadLibrary("native-lib");
    }

    public static AESCrypto getInstance() {
        if (instance == null) {
            instance = new AESCrypto();
        }
        return instance;
    }

    public String decrypt(String str) {
        try {
            // Any failure, such as bad Base64, a key length AES rejects or a padding error, makes
            // this return an empty string instead of throwing.
            byte[] decrypted = Base64.decode(String.valueOf(str).getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
            byte[] keyInByte = getKey().getBytes();
            SecretKeySpec secretKey = new SecretKeySpec(keyInByte, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(decrypted), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    public String encrypt(String str) {
        byte[] keyInByte = getKey().getBytes();
        SecretKeySpec secretKey = new SecretKeySpec(keyInByte, "AES");
        String encrypted;
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // NO_WRAP produces single-line Base64, which the DEFAULT decoding in decrypt accepts.
            // String.valueOf makes a null input encrypt the text "null".
            byte[] result = Base64.encode(cipher.doFinal(String.valueOf(str).getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            encrypted = new String(result);
        } catch (Exception e) {
            e.printStackTrace();
            encrypted = "";
        }
        return encrypted;
    }

    public native String getKey();
}
