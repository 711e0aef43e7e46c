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

    public static String checkUserNameKey = "CheckUserName";
    public static String versionCodeKey = "VersionCode";
    public static Boolean defaultFlag = false;

    // The cipher key is the concatenation of these three parts
    public static String saltPart1 = "<KEY_PART_1>";
    public static String saltPart2 = "<KEY_PART_2>";
    public static String saltPart3 = "<KEY_PART_3>";

    public static Boolean enabled = false;
    public static Integer mode = STATE_0;


    /**
     * The key is the three parts joined in this order; changing or reordering any part changes
     * every result. A null value throws at getBytes.
     */
    public static String encrypt(String value) {
        AesCipher aesCipher = new AesCipher(saltPart1 + saltPart2 + saltPart3);
        byte[] encrypted = aesCipher.encryptBytes(value.getBytes(StandardCharsets.UTF_8));
        String base64 = aesCipher.encodeBase64(encrypted);
        // Removes the line breaks the Base64 text may contain, so the result is a single line.
        return base64.replace("\n", "");
    }
}
