// Stand-in for Tencent MMKV (its native library is Android-only): each store ID is a properties
// file under the root folder (<files>/mmkv), written through on every change and read again when
// another process changed it. The crypt key is not applied: the files are plain text.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class MMKV {
    public static final int SINGLE_PROCESS_MODE = 1;
    public static final int MULTI_PROCESS_MODE = 2;

    private static String rootDir;
    private static final Map<String, MMKV> opened = new HashMap<>();

    private final File file;
    private final Properties values = new Properties();
    private long loadedAt = -1;

    private MMKV(File file) {
        this.file = file;
    }

    /** Sets the root folder, <files>/mmkv, and returns it. */
    public static String initialize(Context context) {
        File dir = new File(context.getFilesDir(), "mmkv");
        dir.mkdirs();
        rootDir = dir.getAbsolutePath();
        return rootDir;
    }

    /**
     * Unlike MMKV, this stub ignores the mode and cryptKey: every store is reloaded whenever its
     * file changes, and its file is kept unencrypted.
     */
    public static MMKV mmkvWithID(String mmapID, int mode, String cryptKey) {
        if (rootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        synchronized (opened) {
            MMKV kv = opened.get(mmapID);
            if (kv == null) {
                kv = new MMKV(new File(rootDir, mmapID));
                opened.put(mmapID, kv);
            }
            return kv;
        }
    }

    private synchronized void load() {
        long modified = file.exists() ? file.lastModified() : 0;
        if (modified == loadedAt) {
            return;
        }
        values.clear();
        if (modified != 0) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                android.util.Log.w("MMKV", "read " + file + ": " + e);
            }
        }
        loadedAt = modified;
    }

    private synchronized boolean put(String key, String value) {
        load();
        if (value == null) {
            values.remove(key);
        } else {
            values.setProperty(key, value);
        }
        // Each change rewrites the whole properties file, where MMKV appends to a memory-mapped
        // file.
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
        } catch (IOException e) {
            android.util.Log.w("MMKV", "write " + file + ": " + e);
            return false;
        }
        loadedAt = file.lastModified();
        return true;
    }

    private synchronized String get(String key) {
        load();
        return values.getProperty(key);
    }

    public boolean encode(String key, String value) {
        return put(key, value);
    }

    public boolean encode(String key, int value) {
        return put(key, Integer.toString(value));
    }

    public boolean encode(String key, long value) {
        return put(key, Long.toString(value));
    }

    public boolean encode(String key, boolean value) {
        return put(key, Boolean.toString(value));
    }

    public String decodeString(String key) {
        return get(key);
    }

    public String decodeString(String key, String defaultValue) {
        String value = get(key);
        return value != null ? value : defaultValue;
    }

    public int decodeInt(String key, int defaultValue) {
        String value = get(key);
        try {
            return value != null ? Integer.parseInt(value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public long decodeLong(String key) {
        return decodeLong(key, 0L);
    }

    public long decodeLong(String key, long defaultValue) {
        String value = get(key);
        try {
            return value != null ? Long.parseLong(value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean decodeBool(String key) {
        return decodeBool(key, false);
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        String value = get(key);
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    public MMKV remove(String key) {
        put(key, null);
        return this;
    }
}
