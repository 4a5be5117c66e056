/*
 * Encrypts and decrypts strings with SM4 through the Bouncy Castle provider, exchanging ciphertext
 * as lowercase hex. Both directions go through crypt, which builds a new Cipher on every call.
 */
package com.zenvitra.nirvana.user.util.crypt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;

/**
 * SM4 加解密（ECB模式，PKCS5填充，密文为十六进制）
 */
public class Sm4Util {

    /**
     * With PKCS5 padding the ciphertext is the UTF-8 plaintext rounded up to whole 16-byte blocks,
     * adding a full block on exact multiples: 8 bytes give 32 hex digits, 16 bytes give 64.
     */
    private static final String ALGORITHM = "SM4/ECB/PKCS5Padding";

    static {
        // Registers the provider only when it is absent, since getInstance names it explicitly and
        // would otherwise fail.
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    private Sm4Util() {
    }

    /**
     * 加密
     *
     * @param key   16字节密钥
     * @param plain 明文
     * @return 十六进制密文
     */
    public static String encryptEcbPadding(String key, String plain) {
        return Hex.toHexString(crypt(Cipher.ENCRYPT_MODE, key, plain.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * 解密
     *
     * @param key    16字节密钥
     * @param cipher 十六进制密文
     * @return 明文
     */
    public static String decryptEcbPadding(String key, String cipher) {
        return new String(crypt(Cipher.DECRYPT_MODE, key, Hex.decode(cipher)), StandardCharsets.UTF_8);
    }

    private static byte[] crypt(int mode, String key, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM, BouncyCastleProvider.PROVIDER_NAME);
            // The key is the string's UTF-8 bytes and must come to 16 bytes, for example a
            // 16-character ASCII string.
            cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "SM4"));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("SM4 crypt failed", e);
        }
    }
}
