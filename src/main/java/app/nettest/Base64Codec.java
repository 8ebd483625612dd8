/*
 * All input is kept in memory until the call with a negative avail, and then it is turned into
 * text or bytes in one pass with java.util.Base64. The result is appended to buffer, and
 * readResults hands it out in pieces. After that final call, eof is set and any later encode or
 * decode call does nothing.
 */
package app.nettest;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

/**
 * Streaming Base64 as CacheStore drives it: input is fed with encode/decode(in, pos, avail) and
 * finished with avail &lt; 0; the output is in buffer[readPos, pos), which readResults copies out.
 * A line length above 0 breaks encoded output into lines ending in lineSeparator; decoding skips
 * anything outside the alphabet.
 */
public class Base64Codec {
    public static final byte[] CHUNK_SEPARATOR = {'\r', '\n'};
    public static final byte[] LINE_SEPARATOR = CHUNK_SEPARATOR;
    public static final byte[] STANDARD_TABLE =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();
    public static final byte[] URL_SAFE_TABLE =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".getBytes();

    public final int lineLength;
    public final byte[] lineSeparator;
    public final byte[] encodeTable;
    public byte[] buffer;
    public int pos;
    public int readPos;
    public int currentLinePos;
    public int modulus;
    public boolean eof;
    private final ByteArrayOutputStream input = new ByteArrayOutputStream();

    public Base64Codec(int lineLength, byte[] lineSeparator, boolean urlSafe) {
        this.lineLength = lineLength;
        this.lineSeparator = lineSeparator;
        this.encodeTable = urlSafe ? URL_SAFE_TABLE : STANDARD_TABLE;
    }

    /** Length of the Base64 text of data, with a separator after every chunkSize characters. */
    public static long getEncodeLength(byte[] data, int chunkSize, byte[] chunkSeparator) {
        // Every 3 input bytes, or a final partial group, give 4 characters. For example, 5 bytes
        // give (5+2)/3*4 = 8.
        long length = (data.length + 2L) / 3 * 4;
        if (chunkSize > 0) {
            // A separator is counted for each chunk, including the last partial one. For example,
            // 8 characters with chunkSize 76 give 1 chunk, so 8 + 2 = 10 with CRLF. This matches
            // encode, which also ends its output with a separator.
            length += (length + chunkSize - 1) / chunkSize * chunkSeparator.length;
        }
        return length;
    }

    public void encode(byte[] in, int inPos, int inAvail) {
        if (eof) {
            return;
        }
        // A non-negative avail only collects the input, and nothing reaches buffer yet.
        if (inAvail >= 0) {
            input.write(in, inPos, inAvail);
            return;
        }
        eof = true;
        Base64.Encoder encoder = encodeTable == URL_SAFE_TABLE ? Base64.getUrlEncoder() : Base64.getEncoder();
        if (lineLength > 0) {
            // The MIME encoder needs a line length that is a multiple of 4. For example, 76 stays
            // 76, while 10 becomes 8.
            encoder = Base64.getMimeEncoder(lineLength / 4 * 4, lineSeparator);
        }
        byte[] text = encoder.encode(input.toByteArray());
        // The MIME encoder puts separators only between lines, so one is added after the last
        // line. Empty output gets no separator.
        if (lineLength > 0 && text.length > 0) {
            byte[] ended = new byte[text.length + lineSeparator.length];
            System.arraycopy(text, 0, ended, 0, text.length);
            System.arraycopy(lineSeparator, 0, ended, text.length, lineSeparator.length);
            text = ended;
        }
        output(text);
    }

    public void decode(byte[] in, int inPos, int inAvail) {
        if (eof) {
            return;
        }
        if (inAvail >= 0) {
            input.write(in, inPos, inAvail);
            return;
        }
        eof = true;
        byte[] text = input.toByteArray();
        ByteArrayOutputStream clean = new ByteArrayOutputStream(text.length);
        for (byte b : text) {
            // The URL-safe characters are mapped back to the standard ones so that text in either
            // alphabet decodes. Padding '=' and whitespace are dropped here, and the padding is
            // rebuilt below.
            if (b == '-' || b == '_') {
                clean.write(b == '-' ? '+' : '/');
            } else if ((b >= 'A' && b <= 'Z') || (b >= 'a' && b <= 'z') || (b >= '0' && b <= '9')
                    || b == '+' || b == '/') {
                clean.write(b);
            }
        }
        byte[] chars = clean.toByteArray();
        // The cleaned text is padded up to a whole group of 4. For example, 6 characters become 8,
        // ending in "==".
        byte[] padded = new byte[(chars.length + 3) / 4 * 4];
        System.arraycopy(chars, 0, padded, 0, chars.length);
        for (int i = chars.length; i < padded.length; i++) {
            padded[i] = '=';
        }
        // A single leftover character cannot make a byte, so in that case the whole decode gives
        // no output instead of throwing. For example, 5 characters give an empty result.
        output(chars.length % 4 == 1 ? new byte[0] : Base64.getDecoder().decode(padded));
    }

    private void output(byte[] out) {
        // The buffer grows to exactly pos + out.length and keeps the bytes before pos, so readPos
        // still points at unread output.
        if (buffer == null || buffer.length - pos < out.length) {
            byte[] grown = new byte[pos + out.length];
            if (buffer != null) {
                System.arraycopy(buffer, 0, grown, 0, pos);
            }
            buffer = grown;
        }
        System.arraycopy(out, 0, buffer, pos, out.length);
        pos += out.length;
    }

    /** Copies up to len bytes of the output into b at off and returns how many were copied. */
    public int readResults(byte[] b, int off, int len) {
        int count = Math.min(len, pos - readPos);
        if (buffer != null && count > 0) {
            // When the caller passes the internal buffer at readPos, the data is already in place
            // and the copy is skipped.
            if (buffer != b || readPos != off) {
                System.arraycopy(buffer, readPos, b, off, count);
            }
            readPos += count;
        }
        // The result is 0 when nothing is pending or when len is negative.
        return Math.max(count, 0);
    }
}
