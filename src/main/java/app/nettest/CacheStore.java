/*
 * Keeps small text entries as files in a ".data" folder under the app data directory. getInstance
 * must run first: it builds the singleton, creates the folder or clears it of leftover ".dat"
 * files, and sets the static cacheDir that hasEntry and save both read. save writes a fixed
 * four-byte header followed by the content passed through codec.apply, while holding a file lock.
 * encode and decode pair codec.apply with Base64 to turn text into a printable string and back.
 */
package app.nettest;

import storage.PathProvider;

import app.device.FileUtils;


import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;

import logcenter.LogCenter;
import logging.Logger2;
import logsink.LogSink;

public class CacheStore {

    public static CacheStore instance;
    /**
     * Absolute path of the folder; it stays null if setup in getInstance threw, and then hasEntry
     * returns false and save does nothing.
     */
    public static String cacheDir;
    public static Logger2 logger = Logger2.getLogger(CacheStore.class.getName());

    public final StoreCodec codec = new StoreCodec();

    /**
     * Written at the start of every file that save produces, ahead of the coded content.
     */
    public final byte[] header = new byte[]{0x0, 0x2E, 0x3F, (byte) 0xBB};

    public synchronized static CacheStore getInstance() {
        if (instance == null) {
            instance = new CacheStore();
            try {
                File path = new File(PathProvider.getDataDir(), ".data/");
                if (!path.exists()) {
                    path.mkdir();
                } else {
                    // Only files ending in ".dat" are removed here; the ".dct" entries that save
                    // writes are kept.
                    File[] files = path.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            return pathname.exists() && pathname.isFile() && pathname.getName().endsWith(".dat");
                        }
                    });
                    if (files != null) {
                        for (File file : files) {
                            file.delete();
                        }
                    }
                }
                cacheDir = path.getAbsolutePath();
            } catch (Exception e) {
                LogCenter.dispatcher.c(logger.tag, e);
            }
        }
        return instance;
    }

    public boolean hasEntry(String key) {
        if (StringUtil.isEmpty(cacheDir)) return false;
        // An entry exists exactly when its "<key>.dct" file does; the file's contents are not
        // checked.
        return new File(cacheDir + "/" + key + ".dct").exists();
    }

    /**
     * Base64-decodes s as UTF-8 text, then passes the bytes through codec.apply.
     */
    public String decode(String s) {
        Base64Codec base64 = new Base64Codec(76, Base64Codec.LINE_SEPARATOR, false);
        byte[] bytes;
        try {
            bytes = s.getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

        // reset the codec
        base64.buffer = null;
        base64.pos = 0;
        base64.readPos = 0;
        base64.currentLinePos = 0;
        base64.modulus = 0;
        base64.eof = false;

        // Base64-decode the input before it goes through the cipher
        if (bytes != null && bytes.length != 0) {
            // Every four Base64 characters yield three bytes, so 8 input characters get a 6-byte
            // buffer; pos afterwards holds how many bytes were actually decoded.
            base64.buffer = new byte[bytes.length * 3 / 4];
            base64.pos = 0;
            base64.readPos = 0;
            base64.decode(bytes, 0, bytes.length);
            // The full input goes in first and the call with length -1 follows it; pos is read as
            // the result size only after both.
            base64.decode(bytes, 0, -1);
            int size = base64.pos;
            bytes = new byte[size];
            base64.readResults(bytes, 0, size);
        }

        // Empty input skips Base64 and hands an empty array to codec.apply; the result is turned
        // back into text with the platform default charset.
        return new String(codec.apply(bytes));
    }

    /**
     * Passes s through codec.apply, then Base64-encodes the result as a single unbroken line. Empty
     * input returns an empty string.
     */
    public String encode(String s) {
        // Uses the platform default charset, unlike decode, which reads its input as UTF-8.
        byte[] decodeBytes = codec.apply(s.getBytes());

        if (decodeBytes.length != 0) {
            final long resultSize = Base64Codec.getEncodeLength(decodeBytes, 0, Base64Codec.CHUNK_SEPARATOR);
            if (resultSize > Integer.MAX_VALUE) {
                throw new IllegalArgumentException("Input array too big, the output array would be bigger (" +
                    resultSize +
                    ") than the specified maxium size of " +
                    Integer.MAX_VALUE);
            }

            // Line length 0 matches the single-line output promised above; the length estimate
            // below uses this same length and separator.
            Base64Codec decoder = new Base64Codec(0, Base64Codec.LINE_SEPARATOR, false);

            // reset the decoder
            decoder.buffer = null;
            decoder.pos = 0;
            decoder.readPos = 0;
            decoder.currentLinePos = 0;
            decoder.modulus = 0;
            decoder.eof = false;

            if (decodeBytes.length != 0) {
                int len = (int) Base64Codec.getEncodeLength(decodeBytes, decoder.lineLength, decoder.lineSeparator);
                byte[] buf = new byte[len];

                decoder.buffer = buf;
                decoder.pos = 0;
                decoder.readPos = 0;

                decoder.encode(decodeBytes, 0, decodeBytes.length);
                decoder.encode(decodeBytes, 0, -1);
                // If encoding swapped in a different buffer, its results are copied back, so buf
                // holds the output either way.
                if (decoder.buffer != buf) {
                    decoder.readResults(buf, 0, len);
                }

                // URL-safe output can be shorter than the estimated length
                if (decoder.encodeTable == Base64Codec.URL_SAFE_TABLE) {
                    if (decoder.pos < len) {
                        byte[] b = new byte[decoder.pos];
                        System.arraycopy(buf, 0, b, 0, b.length);
                        decodeBytes = b;
                    } else {
                        decodeBytes = buf;
                    }
                } else {
                    decodeBytes = buf;
                }
            }
        }

        return new String(decodeBytes);
    }

    /**
     * Stores content under key as "<key>.dct", replacing any earlier contents; failures are
     * logged, not thrown, and nothing happens when cacheDir is unset.
     */
    public void save(String key, String content) {
        if (StringUtil.isEmpty(cacheDir)) return;

        FileOutputStream fos = null;

        FileUtils.FileLocker fileLocker = null;

        try {
            File file = new File(cacheDir + "/" + key + ".dct");
            if (file.exists() || file.createNewFile()) {
                fileLocker = FileUtils.createLocker(file.getAbsolutePath());
                // When the lock cannot be taken, nothing is written, and a file just created by
                // the line above is left behind empty.
                if (fileLocker.tryLock()) {
                    // Opening the stream truncates the file, so the old entry is fully replaced
                    // rather than appended to.
                    fos = new FileOutputStream(file);

                    // Header first, then the content in the default charset after codec.apply.
                    fos.write(header);

                    byte[] bytes = content.getBytes();
                    fos.write(codec.apply(bytes));
                } else {
                    ((LogSink) LogCenter.dispatcher.p).printFormatted(logger.tag, "saveToCache file(%s) locked", new Object[]{file.getName()});
                }
            }
        } catch (Exception e) {
            ((LogSink) LogCenter.dispatcher.p).printThrowable(logger.tag, e, "saveToCache", new Object[0]);
        } finally {
            // The stream is flushed and closed before the lock is released, so the bytes are
            // written out before another writer can take the lock.
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                    ((LogSink) LogCenter.dispatcher.p).printThrowable(logger.tag, e, "saveToCache", new Object[0]);
                }
            }
            if (fileLocker != null) {
                fileLocker.unlock();
            }
        }
    }
}
