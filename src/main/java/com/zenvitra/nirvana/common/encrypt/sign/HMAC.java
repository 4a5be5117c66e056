/*
 * Computes a keyed hash of a string with a JCA Mac and returns the digest as lowercase hex. The
 * algorithm name comes straight from a Type constant, and the key and data are both taken as UTF-8
 * bytes.
 */
package com.zenvitra.nirvana.common.encrypt.sign;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HexFormat;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC 签名
 */
public class HMAC {

    /**
     * Each constant name is passed to Mac.getInstance and SecretKeySpec as the algorithm string,
     * so a new constant must spell a JCA Mac algorithm exactly.
     */
    public enum Type {
        HmacSHA256
    }

    private HMAC() {
    }

    /**
     * 计算签名，结果为十六进制小写字符串
     */
    public static String sign(String data, String key, Type type) {
        try {
            Mac mac = Mac.getInstance(type.name());
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), type.name()));
            return HexFormat.of().formatHex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            // GeneralSecurityException covers an unknown algorithm or a rejected key, and both
            // surface to callers as an unchecked IllegalStateException.
            throw new IllegalStateException("HMAC sign failed", e);
        }
    }
}
