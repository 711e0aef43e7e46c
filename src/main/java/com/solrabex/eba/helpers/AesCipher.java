/*
 * Encrypts and decrypts strings with AES/CBC and PKCS5 padding, with Base64 on the outside. The
 * static encrypt and decrypt build a key from three AppConstants parts on each call and need no
 * instance. The constructor instead fills the static cipher and key that encryptBytes uses, and
 * encodeBase64 through it. Because these fields are static, the last instance built sets the key
 * for every instance.
 */
package com.solrabex.eba.helpers;

import android.annotation.SuppressLint;
import android.util.Base64;

import com.solrabex.eba.AppConstants;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    private static Cipher cipher;
    private static SecretKey key;
    private final static byte[] ivBytes = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    private static IvParameterSpec iv = new IvParameterSpec(ivBytes);

    public AesCipher(String password) {
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The password bytes must be 16, 24 or 32 long for AES; otherwise cipher.init in
            // encryptBytes throws InvalidKeyException and encryptBytes returns null.
            key = new SecretKeySpec(
                    password.getBytes(StandardCharsets.UTF_8), "AES");
            iv = new IvParameterSpec(ivBytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any failure returns the input unchanged, including input that is not Base64 or not
     * ciphertext under this key, so a caller cannot tell plain text from a decrypted result.
     */
    public static String decrypt(String text) {
        try {
            String devicePassword = AppConstants.saltPart1 + AppConstants.saltPart2 + AppConstants.saltPart3;

            SecretKey key = new SecretKeySpec(devicePassword.getBytes(StandardCharsets.UTF_8), "AES");
            @SuppressLint("GetInstance") Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, key, iv);

            byte[] original = cipher.doFinal(Base64.decode(text, Base64.DEFAULT));
            // Bytes become text in the platform default charset, matching text.getBytes() in
            // encrypt.
            return new String(original);
        } catch (Exception e) {
            return text;
        }
    }

    /**
     * Returns null, not the input, when encryption fails, unlike decrypt.
     */
    public static String encrypt(String text) {
        try {
            String devicePassword = AppConstants.saltPart1 + AppConstants.saltPart2 + AppConstants.saltPart3;
            SecretKey key = new SecretKeySpec(devicePassword.getBytes(StandardCharsets.UTF_8), "AES");

            @SuppressLint("GetInstance") Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            byte[] encrypted = cipher.doFinal(text.getBytes());
            return Base64.encodeToString(encrypted, Base64.DEFAULT);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public byte[] encryptBytes(byte[] bytes) {
        try {
            // Initialising again before each call resets the shared cipher, so every array is
            // encrypted from a fresh state.
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            return cipher.doFinal(bytes);
        } catch (InvalidKeyException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
            return null;
        }
    }

    // The returned string encodes the given bytes, not the cipher output.
    public String encodeBase64(byte[] bytes) {
        encryptBytes(bytes);
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }
}
