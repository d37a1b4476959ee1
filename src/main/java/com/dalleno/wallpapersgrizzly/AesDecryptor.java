/*
 * Decrypts a Base64 string laid out as a 16-byte IV followed by AES/CBC/PKCS5 ciphertext, and
 * returns the plaintext as UTF-8. The AES key is the SHA-256 digest of the UTF-8 key string, so a
 * key string of any length yields a 256-bit key. Both key and iv are static, so every instance and
 * every call shares them.
 */
package com.dalleno.wallpapersgrizzly;

import android.annotation.SuppressLint;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@SuppressLint("NewApi")
public class AesDecryptor {

    private static final String TAG = "a";
    /**
     * Overwritten by each decrypt call, first with the raw key bytes and then with their digest.
     */
    private static byte[] key;
    private static byte[] iv = new byte[]{00, 00, 00, 00, 00, 00, 00, 00, 00, 00, 00, 00, 00, 00, 00, 00};

    public AesDecryptor() {
        SecureRandom random = new SecureRandom();
        // Each new instance replaces the shared static iv with a fresh array of 16 random bytes.
        random.nextBytes(iv = new byte[16]);
    }

    public String decrypt(String inputString, String keyString) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, ClassNotFoundException, IOException {
        byte[] input = Base64.decode(inputString, Base64.DEFAULT);
        key = keyString.getBytes("UTF-8");
        Log.d(TAG, "Long KEY: " + key.length);

        MessageDigest sha = java.security.MessageDigest.getInstance("SHA-256");
        sha.update(key);
        // SHA-256 always yields 32 bytes, so the second log prints 32 whatever the first printed,
        // for example 5 for the key "abcde".
        key = sha.digest();

        Log.d(TAG, "Long KEY: " + key.length);

        // first 16 bytes of the input are the IV, the rest is the ciphertext
        byte[] ivBytes = Arrays.copyOfRange(input, 0, 16);

        Log.d(TAG, "IV: " + new String(ivBytes));
        // Decoded input shorter than 16 bytes makes this copy throw
        // ArrayIndexOutOfBoundsException, and ciphertext whose length is not a multiple of 16
        // bytes fails in doFinal.
        byte[] encrypteds = Arrays.copyOfRange(input, 16, input.length);
        IvParameterSpec paramSpec = new IvParameterSpec(ivBytes);
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, skeySpec, paramSpec);
        byte[] decrypted = c.doFinal(encrypteds);
        return new String(decrypted, "UTF-8");
    }
}
