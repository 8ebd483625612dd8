/*
 * Buffers statistics lines per package in a plain-text file under wbDir, compresses that buffer
 * into a deflate-compressed archive, and uploads every archive in wbDir as a multipart POST.
 * Writes go writeStat, then writeStatToFile (checks enabled, storage state and free space, then
 * appends under a file lock), then checkBufferCache, which compresses and deletes the buffer at
 * most once per 30 seconds in the main process and then calls uploadFiles. The static enabled flag
 * and lastBufferTime are shared by all callers; enabled must be true before any write is kept.
 * Uploaded archives are deleted only after a successful response.
 */
package app.stat;

import android.os.Environment;

import co.zalderia.app.AcceleratorApplication;

import storage.PathProvider;

import app.device.FileUtils;
import app.device.MidProvider;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.DeflaterOutputStream;

import logholder.LogHolder;

import logging.Logger2;

import logsink.LogSink;

import app.nettest.ChannelFileWriter;
import app.nettest.SystemUtil;

import okio.ByteString;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 统计数据, 上传数据 缓存
 */
public class StatConfig {
    public static final Logger2 logger = Logger2.getLogger(StatConfig.class.getName());

    /**
     * Gate for writeStatToFile; while false, nothing is appended, compressed or uploaded through
     * that path.
     */
    public static boolean enabled = false;

    public static final String statDir =
            String.format("%s%s%s%s", PathProvider.getDataDir(), File.separator, "stat", File.separator);
    /**
     * Holds both the per-package .stat buffers and the compressed archives awaiting upload.
     */
    public static final String wbDir = statDir + "wb/";
    /**
     * Time of the last buffer creation or compression; checkBufferCache compresses only when more
     * than 30 seconds have passed since it. Starts at 0, so a buffer left from an earlier run is
     * compressed on the first check.
     */
    public static long lastBufferTime = 0L;
    public static final CacheUploadThread uploadThread = new CacheUploadThread();

    /**
     * Returns early outside the main process or when the current version's buffer file is absent,
     * so in those cases no upload is attempted either.
     */
    public static void checkBufferCache(String pkgName) {
        if (!AcceleratorApplication.instance.isMainProcess()) {
            return;
        }
        File bufferCacheFile;
        {
            bufferCacheFile = new File(buildFilePath(pkgName, "cache_buffer_"));
            if (!bufferCacheFile.exists()) {
                return;
            }
        }

        {
            logger.info("checkBufferCache, module: " + pkgName);

            // The version is parsed from the buffer's own name, e.g.
            // "cache_buffer_com.app_1.2.3.stat" gives "1.2.3", and is carried into the archive
            // name.
            String cver = parseVersion(bufferCacheFile.getName());
            logger.info("checkBufferCache cver: " + cver);

            // Archive name example: wbDir + "cache_buffer_com.app_" + ts + "_1.2.3.zip", so
            // parseVersion later reads "1.2.3" from the last "_" segment.
            long ts = StatEvent.nextTimestamp();
            String zipFilePath = String.format(Locale.US, "%s%s%s_%d_%s.zip",
                    wbDir, "cache_buffer_", pkgName, ts, cver);
            File zipFile = new File(zipFilePath);
            logger.info("checkBufferCache zipFilePath: " + zipFile.getAbsolutePath());
            FileUtils.FileLocker fileLocker = new FileUtils.FileLocker(bufferCacheFile);
            try {
                // If another holder has the lock, compression is skipped this time but the upload
                // below still runs.
                if (fileLocker.tryLock()) {
                    long now = System.currentTimeMillis();
                    if (bufferCacheFile.exists()) {
                        // A leftover archive with the same name is removed so compression writes a
                        // fresh file.
                        if (zipFile.exists()) {
                            zipFile.delete();
                        }
                        // Example: a buffer created at 10:00:00 sets lastBufferTime, so a write at
                        // 10:00:20 only appends, while one at 10:00:40 compresses it. The buffer
                        // is deleted only when compression succeeded, so a failed attempt keeps
                        // the data for the next call.
                        if ((now - lastBufferTime) > 30 * 1000
                                && compressFile(bufferCacheFile, zipFile)) {
                            bufferCacheFile.delete();
                            lastBufferTime = now;
                        }
                    }
                }
            } finally {
                // unlock
                fileLocker.unlock();
            }
        }
        // 每次日志改变时, 都会调用上传
        File[] uploadFiles = listFilesByTime(wbDir);
        // Runs on every call that got past the early returns, whether or not a new archive was
        // made.
        uploadFiles(uploadFiles);
    }

    public static boolean writeStat(String packageName, String stat) {
        return writeStatToFile(packageName, stat, "cache_buffer_");
    }

    /**
     * Example: "com.app" with "cache_buffer_" and app version 1.2.3 gives wbDir +
     * "cache_buffer_com.app_1.2.3.stat", so each installed version writes its own buffer file.
     */
    public static String buildFilePath(String packageName, String fileName) {
        String appVersion = SystemUtil.getVersionName(AcceleratorApplication.instance.getApplicationContext());
        return wbDir + fileName + packageName + "_" + appVersion + ".stat";
    }

    /**
     * Counts the entries of statDir accepted by StatZipFileFilter; returns 0 when the directory is
     * missing or cannot be listed.
     */
    public static int countStatFiles() {
        int count = 0;
        File dir = new File(statDir);
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles(StatZipFileFilter.instance);
            if (files == null) {
                return count;
            }
            count = files.length;
        }
        return count;
    }

    /**
     * Lists the matching files of a directory, sorted by last modification time.
     *
     * @return the sorted files, or null if the directory is missing or cannot be listed
     */
    public static File[] listFilesByTime(String statFilePath) {
        File file = new File(statFilePath);
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles(ZipFileFilter.instance);
            if (files == null) {
                return null;
            }
            // Each lastModified is read once into the map, so the sort keys cannot change while
            // the array is being sorted.
            Map<File, Long> map = new HashMap<>();
            for (File i : files) {
                map.put(i, i.lastModified());
            }
            Arrays.sort(files, new KeyedComparator(map));
            return files;
        }
        return null;
    }

    /**
     * Names with the buffer prefix, which include the archives built by checkBufferCache, give an
     * empty version; addHeaders then falls back to the installed app version.
     */
    public static String getFileVersion(File statCacheFile) {
        if (statCacheFile.exists() && statCacheFile.isFile()) {
            if (statCacheFile.getName().startsWith("cache_buffer_")) {
                return "";
            }
            return parseVersion(statCacheFile.getName());
        }
        return "";
    }

    /**
     * Takes the text after the last "_" and strips its final extension; a name without "_" is
     * treated whole, e.g. "a.stat" gives "a".
     */
    public static String parseVersion(String name) {
        String version = "";
        try {
            String[] strings = name.split("_");
            if (strings.length < 1) {
                return version;
            }
            version = strings[strings.length - 1];
            // A version with no dot, or whose only dot is at index 0, is kept unchanged.
            if (version.length() > 0 && version.lastIndexOf(".") > 0) {
                version = version.substring(0, version.lastIndexOf("."));
            }
        } catch (Exception e) {
            LogHolder.printer.c(logger.tag, e);
        }
        return version;
    }

    /**
     * Sums the byte sizes of the regular files in statDir accepted by ZipOnlyFileFilter; 0 if the
     * directory is missing or unlistable.
     */
    public static long totalStatSize() {
        long size = 0L;
        File file = new File(statDir);
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles(ZipOnlyFileFilter.instance);
            if (files == null) {
                return 0L;
            }
            for (File i : files) {
                if (i.exists() && i.isFile()) {
                    size += i.length();
                }
            }
        }
        return size;
    }

    /**
     * Reads the source as text line by line and writes each line, with the marker id replaced,
     * through a deflate stream into file; returns true only if every line was written and both
     * streams closed.
     */
    public static boolean compressFile(File sourceFile, File file) {
        boolean compress = false;
        BufferedReader br = null;
        BufferedWriter bw = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(sourceFile)));
            bw = new BufferedWriter(new OutputStreamWriter(new DeflaterOutputStream(new FileOutputStream(file))));

            String line = null;
            // Each line is ended with the platform line separator, whatever ending the source
            // used.
            while ((line = br.readLine()) != null) {
                bw.write(replaceDefaultMid(line, file));
                bw.append(System.getProperty("line.separator"));
            }
            // Closing the writer here finishes the deflate stream; the closes in finally cover the
            // exception path and are no-ops after this.
            br.close();
            bw.close();
            compress = true;
        } catch (Exception e) {
            LogHolder.printer.c(logger.tag, "compress content fail :" + e.getMessage());
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    LogHolder.printer.c(logger.tag, e);
                }
            }

            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    LogHolder.printer.c(logger.tag, e);
                }
            }

        }
        // A partial archive is not left to be sent.
        if (!compress) deleteFile(file);
        return compress;
    }

    public static boolean deleteFile(File file) {
        if (file != null && file.exists()) {
            try {
                return file.delete();
            } catch (Exception e) {
                LogHolder.printer.c(logger.tag, "file delete error:" + e.getMessage());
                return false;
            }
        }
        return false;
    }

    /**
     * Lines holding the fixed zero string get every occurrence replaced with the device id from
     * MidProvider; other lines pass through unchanged.
     */
    public static String replaceDefaultMid(String str, File file) {
        if (str.contains("00000000000000000000000000000000")) {
            logger.debug("replaceDefaultMid str: " + str + " path: " + file.getAbsolutePath());

            str = str.replace("00000000000000000000000000000000", MidProvider.getMid(AcceleratorApplication.instance.getApplicationContext()));
        }

        return str;
    }

    /**
     * Appends stat plus a newline to the package's buffer file; returns false when disabled,
     * storage is not mounted, space is short, or the lock is not obtained.
     */
    public static boolean writeStatToFile(String packageName, String stat, String fileName) {
        if (!enabled) {
            return false;
        }
        boolean mounted = false;
        try {
            mounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            LogHolder.printer.c(logger.tag, e);
        }
        if (!mounted) {
            return false;
        }
        // Writes are refused unless more than 52428800 bytes (50 MiB) are usable on external
        // storage.
        if (Environment.getExternalStorageDirectory().getUsableSpace() <= 52428800L) {
            return false;
        }
        String filePath = null;
        boolean result = false;
        {
            File dir = new File(wbDir);
            // A plain file occupying wbDir's path is removed so mkdirs can create the directory.
            if (dir.exists() && dir.isFile()) {
                dir.delete();
            }
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        {
            filePath = buildFilePath(packageName, fileName);
            File stateFile = new File(filePath);
            if (!stateFile.exists()) {
                // create the file.
                {
                    // A new buffer starts the 30-second window, so checkBufferCache will not
                    // compress it on this same call.
                    if (fileName.startsWith("cache_buffer_")) {
                        lastBufferTime = System.currentTimeMillis();
                    }
                }
                try {
                    stateFile.createNewFile();
                } catch (IOException e) {
                    LogHolder.printer.c(logger.tag, e);
                }
            }

            FileUtils.FileLocker fileLocker = new FileUtils.FileLocker(stateFile);
            try {
                // try get Lock
                if (fileLocker.tryLock()) {
                    logger.info("StatisticsCache write, " + stat);
                    // The append happens only while the lock is held, keeping it from interleaving
                    // with compression in checkBufferCache.
                    result = ChannelFileWriter.writeFile(filePath, stat + "\n", true);
                }
            } finally {
                // release lock
                fileLocker.unlock();
            }
        }

        {
            // Called even when the append failed, so pending archives still get a chance to
            // upload.
            checkBufferCache(packageName);
        }
        return result;
    }

    /**
     * Sends each file as a separate request; files that fail or get a non-success response stay on
     * disk for a later call.
     */
    public static void uploadFiles(File[] files) {
        if (files == null) {
            return;
        }
        logger.log(Arrays.toString(files));
        for (File uploadFile : files) {
            if (!uploadFile.exists()) {
                continue;
            }
            // Empty files are deleted without being sent.
            if (uploadFile.length() == 0) {
                uploadFile.delete();
                continue;
            }
            if (!uploadFile.exists()) {
                continue;
            }
            Response response = null;
            try {
                Request.Builder reqb = new Request.Builder();

                // A random UUID serves as the multipart boundary for this request only.
                String boundary = UUID.randomUUID().toString();
                ArrayList<MultipartBody.Part> parts = new ArrayList<>();
                ByteString boundaryByte = ByteString.encodeUtf8(boundary);
                MediaType reqType = MultipartBody.FORM;
                if (reqType == null) {
                    throw new NullPointerException("type == null");
                } else if (!reqType.type().equals("multipart")) {
                    throw new IllegalArgumentException("multipart != " + reqType);
                } else {
                    String reqPartName = "file";

                    String reqPartFile = uploadFile.getName();
                    MediaType reqPartFileType = MediaType.get("application/zip");
                    RequestBody reqPart0 = RequestBody.create(reqPartFileType, uploadFile);
                    parts.add(MultipartBody.Part.createFormData(reqPartName, reqPartFile, reqPart0));
                }
                String reportTimeName = "report_time";
                String time = String.valueOf(System.currentTimeMillis());
                // The report_time part carries the send time in epoch milliseconds as a plain form
                // field.
                parts.add(MultipartBody.Part.createFormData(reportTimeName, null, RequestBody.create(null, time)));

                String cver = getFileVersion(uploadFile);
                logger.info("uploadFile cver: " + cver);

                // With an empty cver, addHeaders substitutes the installed app version.
                PostHeaders.addHeaders(reqb, cver, AcceleratorApplication.instance);
                reqb.url("https://rpt.report-host.example/livestatistics");
                if (parts.isEmpty()) {
                    throw new IllegalStateException("Multipart body must have at least one part.");
                } else {
                    reqb.method("POST",
                            multipartBody(boundaryByte, reqType, parts));
                    response = co.zalderia.app.net.HttpClientFactory.ClientHolder.execute(reqb.build());
                    // A non-success response only logs the status code; a null response is neither
                    // logged nor deleted.
                    if (response != null && response.isSuccessful()) {
                        uploadFile.delete();
                        ((LogSink) LogHolder.printer.p).logFormatted(logger.tag,
                                "upload File succes, file delete %s", new Object[]{uploadFile.getAbsolutePath()});
                    } else if (response != null) {
                        ((LogSink) LogHolder.printer.p).logFormatted(logger.tag,
                                "upload File fail: %d", new Object[]{response.code()});
                    }
                }
            } catch (Exception e) {
                ((LogSink) LogHolder.printer.p).logError(logger.tag, e, "uploadFile", new Object[0]);
            } finally {
                // The response body is closed on every path so the connection is released even
                // after a failure.
                try {
                    if (response != null && response.body() != null) {
                        response.body().close();
                    }
                } catch (Exception e) {
                    ((LogSink) LogHolder.printer.p).logError(logger.tag, e, "uploadFile", new Object[0]);
                }
            }
        }
    }

    /** The multipart/form-data body of the given parts, separated by the given boundary. */
    private static MultipartBody multipartBody(ByteString boundary, MediaType type, ArrayList<MultipartBody.Part> parts) {
        // The boundary string and form type passed in become the body's separator and content
        // type, and parts keep their list order.
        MultipartBody.Builder builder = new MultipartBody.Builder(boundary.utf8()).setType(type);
        for (MultipartBody.Part part : parts) {
            builder.addPart(part);
        }
        return builder.build();
    }

}
