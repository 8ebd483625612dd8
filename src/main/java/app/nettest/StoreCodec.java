package app.nettest;

import java.nio.charset.StandardCharsets;

/**
 * The symmetric codec of CacheStore's files: each byte is XORed with a repeating key, so applying
 * it twice gives the input back.
 */
public class StoreCodec {
    private static final byte[] KEY = "co.zalderia.app.CacheStore".getBytes(StandardCharsets.UTF_8);

    public byte[] apply(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
        }
        return out;
    }
}
