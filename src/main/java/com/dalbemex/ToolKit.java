/*
 * Exposes the native library "toolkit" through one shared instance. getInstance returns
 * InstanceHolder's instance and, under lock, runs nativeToolInit with the given context only on
 * the first call; later contexts are ignored. The key getters, makeMid and the encrypt and decrypt
 * methods pass their strings straight to native methods, and the aliases further down name the
 * same calls for request and response use. getSignatureCode reads the first signature-file
 * certificate from a zip opened through a raw file descriptor.
 */
package com.dalbemex;

import android.content.Context;
import android.content.pm.Signature;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ToolKit {
    static {
        // Runs once, when the class is initialised. If the library cannot be loaded, an
        // UnsatisfiedLinkError is thrown and the class cannot be used.
        System.loadLibrary("toolkit");
    }
    /**
     * One-element array used only as the monitor for getInstance.
     */
    public static final Object[] lock = new Object[1];

    public String getAcceleratorKey() {
        return nativeGetAcceleratorTKey();
    }

    private native String nativeGetAcceleratorTKey();

    public String getHttpReqKey() {
        return nativeGetHttpReqKey();
    }

    private native String nativeGetHttpReqKey();

    public String makeMid(String str) {
        return nativeMakeMid(str);
    }

    private native String nativeMakeMid(String str);

    public String decryptRsa(String str) {
        return nativeRSADecryptData(str);
    }

    private native String nativeRSADecryptData(String str);

    public String encryptRsa(String data) {
        return nativeRSAEncryptData(data);
    }

    private native String nativeRSAEncryptData(String data);

    public String decryptRc4(String data, String passwd) {
        return nativeRc4DecryptData(data, passwd);
    }

    private native String nativeRc4DecryptData(String data, String passwd);

    public String encryptRc4(String data, String passwd) {
        return nativeRc4EncryptData(data, passwd);
    }

    private native String nativeRc4EncryptData(String data, String passwd);

    private native void nativeToolInit(Object context);

    /**
     * Read and set only inside synchronized(lock) in getInstance.
     */
    public static boolean initialized = false;

    public static ToolKit getInstance(Context context) {
        synchronized (lock) {
            ToolKit instance = InstanceHolder.instance;
            if (!initialized) {
                // Set before nativeToolInit runs, so if that call throws, later calls do not retry
                // the init.
                initialized = true;
                instance.nativeToolInit(context);
            }
            return instance;
        }
    }

    /** The start's name for the first getInstance, which runs the native init. */
    public static ToolKit init(Context context) {
        return getInstance(context);
    }

    /** Opens the response's AES-KEY header (RSA). */
    public String getDecryptKey(String str) {
        return decryptRsa(str);
    }

    /** Decrypts a response body with the key from getDecryptKey (RC4). */
    public String decrypt(String data, String passwd) {
        return decryptRc4(data, passwd);
    }

    /** Encrypts a request's AES-KEY header (RSA). */
    public String encryptAesKey(String data) {
        return encryptRsa(data);
    }

    /** Encrypts request parameters with that key (RC4). */
    public String aesEncrypt(String data, String passwd) {
        return encryptRc4(data, passwd);
    }

    public static class InstanceHolder {
        /**
         * Created when InstanceHolder is first initialised, which the JVM does once, so every
         * caller shares this instance.
         */
        public static final ToolKit instance = new ToolKit();

    }

    /**
     * adoptFd takes ownership of the descriptor number, so closing fd below also closes that
     * descriptor.
     */
    private Signature getSignatureCode(int sigPfd) {
        try {
            ParcelFileDescriptor fd = ParcelFileDescriptor.adoptFd(sigPfd);
            Throwable fdError = null;

            Signature signature;
            try {
                ZipInputStream zis = new ZipInputStream(new FileInputStream(fd.getFileDescriptor()));
                Throwable zisError = null;

                try {
                    ZipEntry entry;
                    // Stops at the first entry whose name matches, for example META-INF/CERT.RSA;
                    // META-INF/MANIFEST.MF or a .RSA file outside META-INF is skipped.
                    while((entry = zis.getNextEntry()) != null) {
                        if (entry.getName().matches("(META-INF/.*)\\.(RSA|DSA|EC)")) {
                            CertificateFactory factory = CertificateFactory.getInstance("X509");
                            // Parses the certificate straight from the zip stream, which is
                            // positioned at the current entry's data, and wraps its encoded bytes
                            // in a Signature.
                            X509Certificate x = (X509Certificate)factory.generateCertificate(zis);
                            byte[] encoded = x.getEncoded();
                            signature = new Signature(encoded);
                            return signature;
                        }
                    }
                } catch (Throwable t) {
                    zisError = t;
                    throw t;
                } finally {
                    if (zisError != null) {
                        try {
                            zis.close();
                        } catch (Throwable closeError) {
                            zisError.addSuppressed(closeError);
                        }
                    } else {
                        zis.close();
                    }

                }
            } catch (Throwable t) {
                fdError = t;
                throw t;
            } finally {
                // Same close pattern for the descriptor: fd is always closed, and a close failure
                // is added to any earlier error.
                if (fd != null) {
                    if (fdError != null) {
                        try {
                            fd.close();
                        } catch (Throwable closeError) {
                            fdError.addSuppressed(closeError);
                        }
                    } else {
                        fd.close();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when no entry matches or an exception was caught; returns a Signature built from
        // the bytes of "error".
        return new Signature("error".getBytes());
    }
}
