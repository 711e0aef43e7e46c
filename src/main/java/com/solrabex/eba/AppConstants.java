/*
 * Holds shared constants, mutable static flags and one helper, encrypt, which turns a string into
 * single-line Base64 ciphertext produced by AesCipher. The request codes are aliases of the
 * numbered STATE values, so any two codes with the same number match each other. encrypt builds
 * its cipher key from three parts backed by system properties.
 */
package com.solrabex.eba;

import com.solrabex.eba.helpers.AesCipher;

import java.nio.charset.StandardCharsets;

public class AppConstants {
    public static final Integer STATE_0 = 0;
    public static final Integer STATE_1 = 1;
    public static final Integer STATE_2 = 2;
    public static final Integer STATE_3 = 3;
    public static final Integer STATE_4 = 4;
    public static final Integer STATE_5 = 5;
    public static final Integer STATE_6 = 6;
    public static final Integer STATE_7 = 7;
    public static final Integer STATE_8 = 8;
    public static final Integer STATE_9 = 9;
    public static final Integer STATE_10 = 10;
    public static final Integer STATE_11 = 11;

    // Request codes under the names their callers use; each pair that is set and read must stay equal.
    public static final Integer REQUEST_CODE_DELEGATION = STATE_0;
    public static final Integer REQUEST_TO_USERS = STATE_1;
    public static final Integer REQUEST_CC_USERS = STATE_2;
    public static final Integer REQUEST_CODE_ACTION = STATE_3;
    /**
     * REQUEST_CODE_WORKFLOW through REQUEST_CODE_REFRESH all equal 7, so a result handler that
     * compares against any one of them also matches results sent with any of the others.
     */
    public static final Integer REQUEST_CODE_WORKFLOW = STATE_7;
    public static final Integer REQUEST_WORKFLOW_DETAIL_MYAPPROVING_LIST = STATE_7;
    public static final Integer WORKFLOW_DETAIL_REQUEST_CODE = STATE_7;
    public static final Integer DETAIL_REQUEST_CODE = STATE_7;
    public static final Integer REQUEST_CODE_REFRESH = STATE_7;
    public static final Integer REQUEST_SERVER_DEFINITION = STATE_8;
    public static final Integer REQUEST_CODE_MESSAGE = STATE_9;
    public static final Integer MESSAGE_REQUEST_CODE = REQUEST_CODE_MESSAGE;
    public static final Integer REQUEST_QR_SCAN = STATE_10;
    public static final Integer launchCode = STATE_11;

    public static String failedLoginUserName = "CheckUserName";
    public static String serverVersionCode = "VersionCode";
    public static Boolean showGoogleButton = false;

    // The cipher key is the concatenation of these three parts; the join must be 16, 24 or 32
    // bytes. Set them with the system properties eba.key.part1..3.
    public static String saltPart1 = System.getProperty("eba.key.part1", "<KEY_P1>");
    public static String saltPart2 = System.getProperty("eba.key.part2", "<KEY_P2>");
    public static String saltPart3 = System.getProperty("eba.key.part3", "<KEY_P3>");

    public static Boolean refreshRequested = false;
    public static Integer failedLoginCount = STATE_0;


    /**
     * Builds a new AesCipher from the current three parts on every call, encrypts the UTF-8 bytes,
     * Base64-encodes them and removes every newline. A null value throws NullPointerException at
     * getBytes.
     */
    public static String encrypt(String value) {
        AesCipher aesCipher = new AesCipher(saltPart1 + saltPart2 + saltPart3);
        byte[] encrypted = aesCipher.encryptBytes(value.getBytes(StandardCharsets.UTF_8));
        String base64 = aesCipher.encodeBase64(encrypted);
        return base64.replace("\n", "");
    }
}
