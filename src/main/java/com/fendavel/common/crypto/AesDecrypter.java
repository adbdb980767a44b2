/*
 * Decrypts AES/CBC text with PKCS5 padding that arrives as a Base64 cipher text and a Base64 IV
 * joined by a colon, using a key string given by the caller, and returns the plain text as a
 * String.
 */
package com.fendavel.common.crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesDecrypter {

    public static String defaultKey = "REPLACE_KEY_16CH";
    public static String defaultIv = "REPLACE_IV_16CHR";
    private static String transformation = "AES/CBC/PKCS5PADDING";

    // encrypted is "<base64 cipher text>:<base64 iv>"
    public static String decrypt(String seed, String encrypted) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // With no colon in the input, split[1] throws ArrayIndexOutOfBoundsException; anything
        // after a second colon is ignored.
        String[] split = encrypted.split(":");

        IvParameterSpec iv = new IvParameterSpec(Base64.decode(split[1].getBytes("UTF-8"), Base64.DEFAULT));
        // The key is the UTF-8 bytes of seed, so seed must encode to 16, 24 or 32 bytes or init
        // throws InvalidKeyException.
        SecretKeySpec skeySpec = new SecretKeySpec(seed.getBytes("UTF-8"), "AES");

        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

        byte[] decrypted = cipher.doFinal(Base64.decode(split[0].getBytes("UTF-8"), Base64.DEFAULT));
        // The plain bytes are turned into text with the platform default charset.
        return new String(decrypted);
    }
}
