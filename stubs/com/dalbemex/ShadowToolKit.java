// Stand-in for the native library "toolkit" behind com.dalbemex.ToolKit (not to be had here), as a
// Robolectric shadow of ToolKit's native methods (src/test/resources/robolectric.properties): RC4
// and RSA with javax.crypto, the mid as an MD5 hash of its input, and the two request keys read from
// the stand-in setting stubs/settings/toolkit.properties that the API server stand-in reads too.
package com.dalbemex;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.StandInSettings;

@Implements(value = ToolKit.class, isInAndroidSdk = false)
public class ShadowToolKit {

    private static Properties settings() {
        return StandInSettings.load("toolkit.properties");
    }

    @Implementation
    protected void nativeToolInit(Object context) {
    }

    @Implementation
    protected String nativeGetAcceleratorTKey() {
        return settings().getProperty("acceleratorKey", "");
    }

    @Implementation
    protected String nativeGetHttpReqKey() {
        return settings().getProperty("httpReqKey", "");
    }

    /** 32 lowercase hex characters: the MD5 of the input. */
    @Implementation
    protected String nativeMakeMid(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder mid = new StringBuilder();
            for (byte b : digest) {
                mid.append(String.format("%02x", b));
            }
            return mid.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private static PublicKey publicKey() throws Exception {
        byte[] der = Base64.getDecoder().decode(settings().getProperty("rsaPublicKey"));
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
    }

    /** The public key encrypts what the server's private key opens (the request's AES-KEY). */
    @Implementation
    protected String nativeRSAEncryptData(String data) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey());
            return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    /** Opens with the public key what the server encrypted with its private key (the response's AES-KEY). */
    @Implementation
    protected String nativeRSADecryptData(String data) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, publicKey());
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(data)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] rc4(byte[] data, String passwd) throws Exception {
        Cipher cipher = Cipher.getInstance("ARCFOUR");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(passwd.getBytes(StandardCharsets.UTF_8), "ARCFOUR"));
        return cipher.doFinal(data);
    }

    /** RC4 with the password's bytes as key; the result is Base64 text. */
    @Implementation
    protected String nativeRc4EncryptData(String data, String passwd) {
        try {
            return Base64.getEncoder().encodeToString(rc4(data.getBytes(StandardCharsets.UTF_8), passwd));
        } catch (Exception e) {
            return null;
        }
    }

    @Implementation
    protected String nativeRc4DecryptData(String data, String passwd) {
        try {
            return new String(rc4(Base64.getMimeDecoder().decode(data), passwd), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
