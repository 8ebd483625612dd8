/*
 * Supplies a 32-character device identifier (the mid) and caches it per process in static fields.
 * getMid checks cachedMid, then double-checks under MID_LOCK and calls loadMid. loadMid tries its
 * sources in order: a valid pcId from HttpClientManager (sub-processes only), then the decoded
 * contents of accelerator_mid.dat in the shared config directory, then either a placeholder
 * (sub-process) or a new id from makeMid (main process). Only values that pass isValidMid are
 * cached. Only generated ones go on to saveMidIfNeeded, save2SdcardIfNeeded and saveMidFile, which
 * encodes through CacheStore while holding a FileUtils locker.
 */
package app.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import app.nettest.CacheStore;
import app.nettest.StringUtil;

import co.zalderia.app.AcceleratorApplication;
import co.zalderia.app.net.HttpClientManager;

import com.dalbemex.ToolKit;
import storage.PathProvider;

import logging.Logger2;
import logholder.LogHolder;
import logsink.LogSink;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

/**
 * All members are static, so every caller in one process shares the same cached mid and MAC.
 * Another process fills its own copies.
 */
public class MidProvider {
    // used as the lock guarding cachedMid
    public static final Object[] MID_LOCK = new Object[0];
    public static Logger2 LOG = Logger2.create(MidProvider.class.getName());
    /**
     * Only getMacAddress changes this counter, and only downward. It drops once when no MAC could
     * be read and once when the read MAC equals "020000000000". It stops at zero because both
     * decrements check for a positive value first.
     */
    public static int macRetryCount = 3;
    /**
     * Set on the first getMacAddress call, fallback value included, so later calls never query the
     * Wi-Fi service again.
     */
    public static String cachedMac;
    /**
     * Assigned only in getMid and only to a value that passed isValidMid. Null means no valid mid
     * has been found yet in this process.
     */
    public static String cachedMid;
    public static File midFile = null;

    /**
     * Returns the loaded value even when it is invalid, such as the placeholder. That value is
     * neither cached nor saved, so the next call loads again.
     */
    public static String getMid(Context context) {
        // Unsynchronized fast path. The second check inside the lock stops two threads that both
        // saw null from each loading and saving.
        if (cachedMid != null)
            return cachedMid;

        synchronized (MID_LOCK) {
            if (cachedMid != null)
                return cachedMid;

            MidInfo midInfo = loadMid(context);
            String mid = midInfo.mid;
            if (isValidMid(mid)) {
                cachedMid = mid;
                // Once cachedMid is set, later calls return early. The save attempt therefore
                // happens only on the call that first caches a valid mid.
                saveMidIfNeeded(context, midInfo);
            } else {
                Object[] args = {"invalid Mid: " + mid + " isMainProcess: " + AcceleratorApplication.instance.isMainProcess()};
                ((LogSink) LogHolder.delegate.p).warn(LOG.tag, "notSaveToFile", args);
            }

            return mid;
        }
    }

    /**
     * Takes the first usable source in a fixed order and records it in midSource. In the main
     * process with no file, the result is makeMid's value with source "from_generate". In a
     * sub-process with an invalid pcId and no file, the result is the placeholder with source
     * "from_sub_process".
     */
    public static MidInfo loadMid(Context context) {
        MidInfo midInfo = new MidInfo();
        // A valid pcId returns with midSource still empty from the MidInfo constructor, so
        // saveMidIfNeeded never writes it. An invalid pcId falls through to the file lookup.
        if (!AcceleratorApplication.instance.isMainProcess()) {
            String pcId = HttpClientManager.pcId.get();
            if (isValidMid(pcId)) {
                midInfo.mid = pcId;
                return midInfo;
            }
        }

        String midFromFileSystem = getMidFromFileSystem();
        // Any non-empty file content is accepted here without a length check. getMid applies
        // isValidMid afterwards.
        if (!StringUtil.isEmpty(midFromFileSystem)) {
            midInfo.mid = midFromFileSystem;
            midInfo.midSource = "from_rom";
            return midInfo;
        } else if (!AcceleratorApplication.instance.isMainProcess()) {
            // Only the main process generates a new id. A sub-process without a file gets the
            // placeholder, which isValidMid rejects, so getMid retries on a later call.
            midInfo.mid = "00000000000000000000000000000000";
            midInfo.midSource = "from_sub_process";
            return midInfo;
        } else {
            midInfo.mid = makeMid(context);
            midInfo.midSource = "from_generate";
            return midInfo;
        }
    }

    /**
     * Returns null both when the file is absent and when its decoded content is empty or could not
     * be read, so loadMid treats these cases the same.
     */
    private static String getMidFromFileSystem() {
        // midFile is reassigned on every lookup and always points at the file under the directory
        // returned by PathProvider.getSharedConfigDir().
        midFile = new File(PathProvider.getSharedConfigDir(), "accelerator_mid.dat");
        if (midFile.exists()) {
            String romMid = _getFromFile(midFile);
            if (StringUtil.isEmpty(romMid)) {
                LogHolder.delegate.i(LOG.tag, "getMidFromFileSystem romMid is empty");
                return null;
            }
            return romMid;
        } else {
            LogHolder.delegate.i(LOG.tag, "getMidFromFileSystem romMidFile is not exists");
            return null;
        }
    }

    /**
     * Writes only if the file exists or can be created, and only if tryLock succeeds at once. A
     * busy lock skips the write and logs it, with no retry. Every exception is caught and logged,
     * so the caller gets no sign of failure.
     */
    public static void saveMidFile(String mid, File file) {
        FileWriter writer = null;
        FileUtils.FileLocker fileLocker = null;
        try {
            // createNewFile is called only when the file is missing, and a false result ends the
            // save without writing.
            if (file.exists() || file.createNewFile()) {
                fileLocker = FileUtils.createLocker(file.getAbsolutePath());
                if (fileLocker.tryLock()) {
                    // FileWriter opens in overwrite mode, so earlier content is replaced rather
                    // than appended.
                    writer = new FileWriter(file);
                    // The file holds CacheStore's encode of the mid, and reads apply decode to the
                    // file text, so changing one side alone changes what getMid returns for an
                    // existing file.
                    writer.write(CacheStore.getInstance().encode(mid));
                    Object[] args = {"writer success, " + file.getAbsolutePath()};
                    ((LogSink) LogHolder.delegate.p).warn(LOG.tag, "_saveToFile", args);
                } else {
                    Object[] args = {file.getName()};
                    ((LogSink) LogHolder.delegate.p).debug(LOG.tag, "_saveToFile file(%s) locked", args);
                    Object[] lockedArgs = {"file locked " + file.getAbsolutePath()};
                    ((LogSink) LogHolder.delegate.p).warn(LOG.tag, "_saveToFile", lockedArgs);
                }
            } else {
                LogHolder.delegate.i(LOG.tag, "_saveToFile createNewFile false");
                Object[] createArgs = {"file create false, " + file.getAbsolutePath()};
                ((LogSink) LogHolder.delegate.p).warn(LOG.tag, "_saveToFile", createArgs);
            }

        } catch (Exception e) {
            ((LogSink) LogHolder.delegate.p).error(LOG.tag, e, "_saveToFile", new Object[0]);
            Object[] errorArgs = {"file: " + file.getAbsolutePath() + " e: " + e.getMessage()};
            ((LogSink) LogHolder.delegate.p).warn(LOG.tag, "_saveToFile", errorArgs);
        } finally {
            // The writer is closed before the locker is released, so the text is flushed while the
            // lock is still held.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    ((LogSink) LogHolder.delegate.p).error(LOG.tag, e, "_saveToFile", new Object[0]);
                    Object[] closeArgs = {"writer close error " + file.getAbsolutePath() + " e: " + e.getMessage()};
                    ((LogSink) LogHolder.delegate.p).warn(LOG.tag, "_saveToFile", closeArgs);
                }
            }

            if (fileLocker != null)
                fileLocker.unlock();

        }
    }

    /**
     * Joins all lines with no separator, so line breaks are dropped before decoding. For example,
     * a file holding "ab" and "cd" on two lines is decoded as "abcd".
     */
    private static String _getFromFile(File file) {
        FileReader reader = null;
        BufferedReader bufferedReader = null;

        String romMid;
        try {
            reader = new FileReader(file);
            bufferedReader = new BufferedReader(reader);
            StringBuilder stringBuilder = new StringBuilder();

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }

            // Any read or decode failure falls to the catch and the method returns null, which
            // getMidFromFileSystem treats like a missing file.
            romMid = CacheStore.getInstance().decode(stringBuilder.toString());
            LogHolder.delegate.i(LOG.tag, "_getFromFile success");
            return romMid;
        } catch (Exception e) {
            ((LogSink) LogHolder.delegate.p).error(LOG.tag, e, "_getFromFile", new Object[0]);
            Object[] errorArgs = {e.getMessage() + "\n" + file.getAbsolutePath()};
            ((LogSink) LogHolder.delegate.p).warn(LOG.tag, "_getFromFileError", errorArgs);
        } finally {
            // Each close has its own catch, so a failure closing one reader still lets the other
            // close be attempted.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    ((LogSink) LogHolder.delegate.p).error(LOG.tag, e, "_getFromFile", new Object[0]);
                    Object[] closeArgs = {ErrorMessages.buildMessage(e, new StringBuilder(), "\n", file)};
                    ((LogSink) LogHolder.delegate.p).warn(LOG.tag, "_getFromFileErrorReaderClose", closeArgs);
                }
            }

            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    ((LogSink) LogHolder.delegate.p).error(LOG.tag, e, "_getFromFile", new Object[0]);
                    Object[] closeArgs = {ErrorMessages.buildMessage(e, new StringBuilder(), "\n", file)};
                    ((LogSink) LogHolder.delegate.p).warn(LOG.tag, "_getFromFileErrorBufferReaderClolse", closeArgs);
                }
            }

        }

        // Reached only when the try block threw, because the success path returns from inside it.
        return null;
    }

    /**
     * Same read and decode as _getFromFile, but read and decode failures propagate to the caller.
     * save2SdcardIfNeeded relies on this to stop instead of overwriting a file it could not read.
     * Close errors are still only logged.
     */
    public static String _getFromFileAndThrowException(File file) throws IOException {
        FileReader reader = null;
        BufferedReader bufferedReader = null;

        String mid;
        try {
            reader = new FileReader(file);
            bufferedReader = new BufferedReader(reader);
            StringBuilder stringBuilder = new StringBuilder();

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }

            mid = CacheStore.getInstance().decode(stringBuilder.toString());
            LogHolder.delegate.i(LOG.tag, "_getFromFileAndThrowException success");
            return mid;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    ((LogSink) LogHolder.delegate.p).error(LOG.tag, e, "_getFromFile", new Object[0]);
                    Object[] closeArgs = {ErrorMessages.buildMessage(e, new StringBuilder(), "\n", file)};
                    ((LogSink) LogHolder.delegate.p).warn(LOG.tag, "_getFromFileErrorReaderClose", closeArgs);
                }
            }

            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    ((LogSink) LogHolder.delegate.p).error(LOG.tag, e, "_getFromFile", new Object[0]);
                    Object[] closeArgs = {ErrorMessages.buildMessage(e, new StringBuilder(), "\n", file)};
                    ((LogSink) LogHolder.delegate.p).warn(LOG.tag, "_getFromFileErrorBufferReaderClolse", closeArgs);
                }
            }

        }
    }

    /**
     * Starts from the placeholder and replaces it only if every step succeeds. Any exception
     * leaves the placeholder, which isValidMid rejects, so getMid neither caches nor saves it. The
     * random UUID, model, serial and MAC are joined in that order, passed to Clock.convert, and
     * that result goes to ToolKit's makeMid.
     */
    private static String makeMid(Context context) {
        String mid = "00000000000000000000000000000000";
        try {
            // A random UUID string has 36 characters. Removing its four dashes leaves 32 hex
            // characters.
            String uuid = UUID.randomUUID().toString().replace("-", "");
            String deviceModel = getDeviceModel().replace("+", "");
            // A null serial is replaced by a fixed fallback, so the concatenation below never
            // contains "null".
            String serialNumber = Build.SERIAL != null ? Build.SERIAL : "00000000";
            String mac = getMacAddress(context);
            String uuidClockRandomStr = Clock.convert(uuid + deviceModel + serialNumber + mac);
            String newMid = ToolKit.getInstance(context).makeMid(uuidClockRandomStr);
            Object[] args = {uuid, deviceModel, serialNumber, mac, newMid};
            ((LogSink) LogHolder.delegate.p).verbose(LOG.tag, "mid=%s, model=%s, serialNumber=%s, mac=%s, mid=%s", args);
            mid = newMid;
        } catch (Exception e) {
            LogHolder.delegate.c(LOG.tag, e);
        }

        return mid;
    }

    /**
     * Picks Build.MODEL or a fixed fallback depending on whether Build.SERIAL is non-null.
     */
    public static String getDeviceModel() {
        return Build.SERIAL != null ? Build.MODEL : "00000000";
    }

    /**
     * Uses the same Build.SERIAL test to choose between the release string and the fallback.
     */
    public static String getOsVersion() {
        return Build.SERIAL != null ? Build.VERSION.RELEASE : "00000000";
    }


    /**
     * The first result, fallback included, is kept in cachedMac for all later calls in the
     * process.
     */
    @SuppressLint("HardwareIds")
    public static String getMacAddress(Context context) {
        if (cachedMac != null)
            return cachedMac;

        String mac = null;

        try {
            // loads PermissionHelper before the permission check
            Logger2 permissionLog = PermissionHelper.LOG;
            // Without ACCESS_WIFI_STATE granted, mac stays null and the fallback below is used.
            if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_WIFI_STATE") == PackageManager.PERMISSION_GRANTED) {
                WifiManager wifiMan = (WifiManager) context.getSystemService("wifi");
                WifiInfo wifiInfo = wifiMan.getConnectionInfo();
                mac = wifiInfo.getMacAddress();
            }
        } catch (Exception e) {
            LogHolder.delegate.c(LOG.tag, e);
        }

        if (mac != null) {
            // Removes the colons, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff". This matches the
            // 12-character form of the fallback and of the value compared below.
            mac = mac.replace(":", "");
        } else {
            if (macRetryCount > 0) {
                macRetryCount--;
            }

            mac = "00FF00FF00FF";
        }

        cachedMac = mac;
        if (macRetryCount > 0) {
            if ("020000000000".equals(mac)) {
                macRetryCount--;
            }
        }

        return cachedMac;
    }

    /**
     * Logs every call but writes only when midSource is "from_generate". Ids that came from the
     * file or from pcId are never written back.
     */
    public static void saveMidIfNeeded(Context context, MidInfo midInfo) {
        String newMid = midInfo.mid;
        Object[] args = {newMid, midInfo.midSource};
        ((LogSink) LogHolder.delegate.p).warn(LOG.tag, "doValidSaveOrReport newMid=%s, midFrom=%s", args);
        if ("from_generate".equals(midInfo.midSource)) {
            save2SdcardIfNeeded(context, newMid);
            Object[] saveArgs = {"nMid: " + newMid + " isMainProcess: " + AcceleratorApplication.instance.isMainProcess()};
            ((LogSink) LogHolder.delegate.p).warn(LOG.tag, "saveToFile", saveArgs);
        }

    }

    /**
     * Writes only in the main process, with a non-empty id and a non-empty config path. A missing
     * file is written. An existing file that reads empty is deleted and rewritten. An existing
     * file holding a different id is left unchanged. An unreadable file ends the method without
     * writing.
     */
    private static void save2SdcardIfNeeded(Context context, String newMid) {
        if (StringUtil.isEmpty(newMid)) {
            LogHolder.delegate.i(LOG.tag, "save2SdcardIfNeeded newMid is empty");
            Object[] emptyArgs = {"newMid is empty"};
            ((LogSink) LogHolder.delegate.p).warn(LOG.tag, "save2SdcardIfNeeded", emptyArgs);
        } else if (!AcceleratorApplication.instance.isMainProcess()) {
            LogHolder.delegate.i(LOG.tag, "save2SdcardIfNeeded isMainProcess false");
            Object[] processArgs = {"not mainProcess: " + !AcceleratorApplication.instance.isMainProcess()};
            ((LogSink) LogHolder.delegate.p).warn(LOG.tag, "save2SdcardIfNeeded", processArgs);
        } else {
            String configPath = PathProvider.getSharedConfigDir();
            if (StringUtil.isEmpty(configPath)) {
                LogHolder.delegate.i(LOG.tag, "save2SdcardIfNeeded configPath is empty");
                Object[] pathArgs = {"configPath is null"};
                ((LogSink) LogHolder.delegate.p).warn(LOG.tag, "save2SdcardIfNeeded", pathArgs);
            } else {
                File sdConfigFileDir = new File(configPath);
                if (!sdConfigFileDir.exists()) {
                    // mkdir creates only the last path element and its result is not checked. A
                    // failure surfaces later when saveMidFile cannot create the file.
                    sdConfigFileDir.mkdir();
                }

                File sdConfigFile = new File(configPath, "accelerator_mid.dat");
                if (!sdConfigFile.exists()) {
                    LogHolder.delegate.i(LOG.tag, "save2SdcardIfNeeded sdConfigFile is not exists");
                    saveMidFile(newMid, sdConfigFile);
                } else {
                    String midFromSDCard;
                    try {
                        // The throwing reader is used so that an I/O or decode error returns early
                        // instead of replacing the existing file.
                        midFromSDCard = _getFromFileAndThrowException(sdConfigFile);
                    } catch (Exception e) {
                        ((LogSink) LogHolder.delegate.p).error(LOG.tag, e, "save2SdcardIfNeeded _getFromFileAndThrowException", new Object[0]);
                        Object[] readArgs = {e.getMessage() + "\n" + sdConfigFile.getAbsolutePath()};
                        ((LogSink) LogHolder.delegate.p).warn(LOG.tag, "_getFromFileAndThrowException", readArgs);
                        return;
                    }

                    if (StringUtil.isEmpty(midFromSDCard)) {
                        try {
                            // The delete result is only logged. saveMidFile runs either way, and
                            // FileWriter truncates the file if it still exists.
                            boolean deleteResult = sdConfigFile.delete();
                            Object[] deleteArgs = {deleteResult};
                            ((LogSink) LogHolder.delegate.p).warn(LOG.tag, "save2SdcardIfNeeded midFromSDCard is empty, sdConfigFile deleteResult=%s", deleteArgs);
                            Object[] resultArgs = {"midFromSDCard is empty, deleteResult:" + deleteResult};
                            ((LogSink) LogHolder.delegate.p).warn(LOG.tag, "save2SdcardIfNeeded", resultArgs);
                        } catch (Exception e) {
                            LogHolder.delegate.c(LOG.tag, e);
                            Object[] errorArgs = {"midFromSDCard is empty, delete error"};
                            ((LogSink) LogHolder.delegate.p).warn(LOG.tag, "save2SdcardIfNeeded", errorArgs);
                        }

                        saveMidFile(newMid, sdConfigFile);
                    } else if (StringUtil.isEmpty(newMid)) {
                        if (StringUtil.isEmpty(midFromSDCard)) {
                            return;
                        }

                        LogHolder.delegate.i(LOG.tag, "save2SdcardIfNeeded newMid not equals to midFromSDCard");
                    } else if (!newMid.equals(midFromSDCard)) {
                        LogHolder.delegate.i(LOG.tag, "save2SdcardIfNeeded newMid not equals to midFromSDCard");
                    }
                }
            }
        }
    }

    /**
     * Accepts only non-empty strings of exactly 32 characters that differ from the placeholder;
     * the characters themselves are not checked. For example, a 31-character string or the
     * placeholder returns false.
     */
    public static boolean isValidMid(String mid) {
        return !StringUtil.isEmpty(mid) && !"00000000000000000000000000000000".equals(mid) && mid.length() == 32;
    }

    /**
     * Result type of loadMid, pairing the id with the tag that saveMidIfNeeded uses to decide
     * whether to write it.
     */
    public static class MidInfo {
        public String mid;
        public String midSource;

        /**
         * The private constructor leaves creation to MidProvider. midSource starts empty, which is
         * the value a pcId-sourced result keeps.
         */
        private MidInfo() {
            this.midSource = "";
        }
    }
}
