package com.lanrato.riversdk.common.encrypt;

import java.nio.charset.StandardCharsets;

/**
 * The MD5 hex digest the game's servers check signs with.
 */
public class EncryptUtils {

    public static String encrypt(String data) {
        return HashUtil.hash(data.getBytes(StandardCharsets.UTF_8));
    }

    public static String encode(String data) {
        return encrypt(data);
    }

    public static String digest(String data) {
        return encrypt(data);
    }
}
