/*
 * Lazily resolves two identifiers and caches them in instance fields of one shared instance. The
 * channel comes from a bundled asset named "channel". The channel id comes from channel_id.dct in
 * the cache directory, and that file is read only when the cache store reports a "channel_id"
 * entry. Both can fall back to "9999", and once a field holds any non-null value, later calls
 * return it unchanged.
 */
package app.channel;

import android.text.TextUtils;

import app.nettest.BlockSizeUtil;
import app.nettest.CacheStore;
import app.nettest.StringUtil;

import co.zalderia.app.AcceleratorApplication;

import logging.Logger2;
import logholder.LogHolder;
import logsink.LogSink;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class ChannelManager {
    public Logger2 logger = Logger2.getLogger(ChannelManager.class.getName());
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    public static volatile ChannelManager instance = null;

    public String channel = null;
    public String channelId = null;

    public static ChannelManager getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (ChannelManager.class) {
                if (instance == null) {
                    instance = new ChannelManager();
                }
            }
        }
        return instance;
    }

    public String getChannel() {
        if (channel != null) {
            return channel;
        }
        InputStream is = null;
        try {
            is = AcceleratorApplication.instance.getAssets().open("channel");
            // Sizes the buffer from available(), fills it with a single read, and decodes the
            // whole asset as UTF-8.
            int size = is.available();
            byte byteArray[] = new byte[size];
            is.read(byteArray);
            channel = new String(byteArray, 0, size, "utf-8");
        } catch (IOException e) {
            LogHolder.current.c(logger.tag, e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                LogHolder.current.c(logger.tag, e);
            }
        }
        // Covers a missing asset or a read failure, where channel is still null, and also an empty
        // asset; each of these ends up as "9999".
        if (TextUtils.isEmpty(channel)) {
            channel = "9999";
        }
        return channel;
    }

    public String getChannelId() {
        if (channelId != null) {
            return channelId;
        }
        // Without a cache entry the id is "9999". With an entry, the id is whatever could be read,
        // and it stays "" when the cache directory is empty, the file is missing or reading
        // throws.
        if(CacheStore.getInstance().hasEntry("channel_id")) {
            CacheStore store = CacheStore.getInstance();
            String value = "";
            if (!StringUtil.isEmpty(CacheStore.cacheDir)) {
                FileInputStream stream = null;
                FileReader reader = null;
                BufferedReader bufferedReader = null;
                try {
                    File file = new File(CacheStore.cacheDir + "/channel_id.dct");
                    if (file.exists()) {
                        stream = new FileInputStream(file);
                        byte[] header = new byte[4];
                        // a file starting with the store's header holds binary data, otherwise it is read as text
                        if (stream.read(header, 0, 4) == 4 && Arrays.equals(header, store.header)) {
                            // The four header bytes are already consumed, so the rest of the
                            // stream is the encoded payload. The file length minus the header
                            // gives the starting capacity, and the bytes pass through the store's
                            // codec before UTF-8 decoding.
                            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length() - 4);
                            byte[] buffer = new byte[BlockSizeUtil.getDiskBlockSize()];
                            int read;
                            while ((read = stream.read(buffer)) > 0) {
                                out.write(buffer, 0, read);
                            }
                            value = new String(store.codec.apply(out.toByteArray()), "utf-8");
                        } else {
                            // A new reader starts again at byte zero, so any bytes taken by the
                            // header check count as text. Line breaks are dropped when the lines
                            // are joined before decoding.
                            reader = new FileReader(file);
                            bufferedReader = new BufferedReader(reader);
                            StringBuilder builder = new StringBuilder();
                            String line;
                            while ((line = bufferedReader.readLine()) != null) {
                                builder.append(line);
                            }
                            value = store.decode(builder.toString());
                        }
                    }
                } catch (Exception e) {
                    ((LogSink) LogHolder.current.p).write(CacheStore.logger.tag, e, "getToCache", new Object[0]);
                } finally {
                    // Each close has its own try, so a failure closing one stream is logged
                    // without skipping the rest.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception e) {
                            ((LogSink) LogHolder.current.p).write(CacheStore.logger.tag, e, "getToCache", new Object[0]);
                        }
                    }
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (Exception e) {
                            ((LogSink) LogHolder.current.p).write(CacheStore.logger.tag, e, "getToCache", new Object[0]);
                        }
                    }
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (Exception e) {
                            ((LogSink) LogHolder.current.p).write(CacheStore.logger.tag, e, "getToCache", new Object[0]);
                        }
                    }
                }
            }
            channelId = value;
        } else {
            channelId = "9999";
        }
        return channelId;
    }
}
