/*
 * Runs a background loop that, while the reporter's network type is Wi-Fi and cached stat files
 * exist, handles one cached file per pass. An uncompressed ".stat" file is compressed into a
 * uniquely named ".zip", and then the directory is pruned by total size and free space. Any other
 * file triggers an upload of the whole directory. When there is nothing to do, or the network is
 * not Wi-Fi, the thread blocks on monitor until another thread calls notify on it or interrupts
 * it. The loop stops after the pass in which running becomes false.
 */
package app.stat;

import android.os.Environment;
import android.text.TextUtils;

import app.device.FileUtils;
import logholder.LogHolder;
import logging.Logger2;
import logsink.LogSink;
import app.nettest.StringUtil;
import app.nettest.SystemUtil;

import co.zalderia.app.AcceleratorApplication;
import co.zalderia.app.base.NetInformation;
import co.zalderia.app.stat.module.StatisticsReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 本地缓存文件上传线程
 */
public class CacheUploadThread extends Thread {
    public final Logger2 logger = Logger2.create(CacheUploadThread.class.getName());
    /**
     * Checked only at the end of each pass, so clearing it does not stop a pass already in
     * progress; a thread blocked in monitor.wait() must also be notified to see it.
     */
    public volatile boolean running = true;
    /**
     * Lock object whose notify wakes the idle wait at the end of run.
     */
    public final Object monitor = new Object();
    /** True while the thread waits on monitor to be woken. */
    public volatile boolean waiting = false;

    @Override
    public void run() {
        // A do-while, so at least one pass runs even if running is already false.
        do {
            // Stays true unless stat files are found, so a productive pass goes straight to the
            // next pass instead of sleeping on monitor.
            boolean wait = true;
            if (StatisticsReporter.netType == NetInformation.NetType.NET_TYPE_WIFI) {
                try {
                    // The 3-second pause comes before each Wi-Fi pass; if it is interrupted, the
                    // exception is logged and the pass continues.
                    Thread.sleep(3000L);
                } catch (InterruptedException e) {
                    LogHolder.dispatcher.c(logger.tag, e);
                }
                int count = StatConfig.countStatFiles();
                if (count > 0) {
                    LogHolder.dispatcher.i(logger.tag, "uploadACache");
                    wait = false;
                    // 取缓存目录下的统计文件并排序
                    String statDir = StatConfig.statDir;
                    File dir = new File(statDir);
                    File[] files = null;
                    if (dir.exists() && dir.isDirectory()) {
                        File[] statFiles = dir.listFiles(StatZipFileFilter.instance);
                        if (statFiles != null) {
                            // Files are ordered by FileModifiedComparator, and only the first one is
                            // handled per pass.
                            Arrays.sort(statFiles, FileModifiedComparator.instance);
                            files = statFiles;
                        }
                    }
                    // Inside a do-while, continue jumps to the running check, so this pass skips
                    // the monitor wait even though no file could be listed.
                    if (files == null || files.length == 0) continue;
                    File file = files[0];
                    ((LogSink) LogHolder.dispatcher.p).debug(logger.tag, "uploadACache choose a file: %s",
                            new Object[]{file.getName()});

                    // The lock is per file path; if tryLock fails, the file is left alone this
                    // pass and, since wait is false, the loop retries after the next 3-second
                    // pause.
                    FileUtils.FileLocker locker = FileUtils.createLocker(file.getAbsolutePath());
                    if (locker.tryLock()) {
                        String name = file.getName();
                        if (name.endsWith(".stat")) {
                            //文件名称以.stat结尾, 则文件为未压缩的统计文件， 需要压缩
                            LogHolder.dispatcher.i(logger.tag, "uploadACache file is a stat to compress");
                            // 从文件名中取出模块名
                            StringBuilder moduleNameBuilder = new StringBuilder();
                            // Takes the characters after the first '_' up to the next '_' or '.'.
                            // For example, "123_login.stat" starts at index 4 and yields "login".
                            // With no '_', indexOf gives -1, so scanning starts at 0 and
                            // "login.stat" also yields "login".
                            for (int start = name.indexOf("_") + 1; start < name.length(); start ++) {
                                char c = name.charAt(start);
                                if (c == '_' || c == '.') break;
                                moduleNameBuilder.append(c);
                            }
                            if (!StringUtil.isEmpty(moduleNameBuilder.toString())) {
                                ((LogSink) LogHolder.dispatcher.p).info(logger.tag, "uploadACache module : %s",
                                        new Object[]{moduleNameBuilder.toString()});
                                String moduleName = moduleNameBuilder.toString();
                                String version = SystemUtil.getVersionName(AcceleratorApplication.instance);
                                if (version == null) version = "";
                                String timeBegin = String.valueOf(System.currentTimeMillis());
                                // The name is statDir + current millis + "_" + module, plus "_" +
                                // version when a version name is known. Without a version, the
                                // ".zip" name is, for example, "1700_login.zip".
                                String outFileName = StatConfig.statDir + timeBegin + "_" + moduleName;
                                if (!TextUtils.isEmpty(version)) {
                                    outFileName = StatConfig.statDir + timeBegin + "_" + moduleName + "_" + version;
                                }
                                File outFile = new File(outFileName + ".zip");
                                int index = 0;
                                // On a name clash, the time part gets a counter:
                                // "1700_0_login.zip", then "1700_1_login.zip", and so on, until an
                                // unused name is found.
                                while (outFile.exists()) {
                                    String timeIndex = String.format(Locale.US, "%s_%d", timeBegin, index++);
                                    outFileName = StatConfig.statDir + timeIndex + "_" + moduleName;
                                    if (!TextUtils.isEmpty(version)) {
                                        outFileName = StatConfig.statDir + timeIndex + "_" + moduleName + "_" + version;
                                    }
                                    outFile = new File(outFileName + ".zip");
                                }
                                // The source ".stat" is deleted only when compression reports
                                // success; otherwise it stays and is picked again on a later pass.
                                if (StatConfig.compressFile(file, outFile)) {
                                    file.delete();
                                }
                                //基于总大小的清除老文件操作
                                File[] oldFiles = StatConfig.listFilesByTime(StatConfig.statDir);
                                List<File> fileList;
                                if (oldFiles != null) {
                                    fileList = new ArrayList<>(Arrays.asList(oldFiles));
                                    StatConfig.logger.debug("oldFiles:" + fileList);
                                    StatConfig.logger.debug("totalSize:" + StatConfig.totalStatSize());
                                    File deletedFile;
                                    // Deletes files in the order listFilesByTime returns them
                                    // until the total stat size is at most 1048576000 bytes (1000
                                    // × 1048576). It stops early at the first file that cannot be
                                    // deleted, so the loop cannot spin on it.
                                    while (StatConfig.totalStatSize() > 1048576000L && fileList.size() > 0) {
                                        deletedFile = fileList.remove(0);
                                        if (!StatConfig.deleteFile(deletedFile)) break;
                                    }
                                    //基于剩余可用空间(SD卡)的清除文件操作
                                    long usableSize = Environment.getExternalStorageDirectory().getUsableSpace();
                                    StatConfig.logger.debug("usableSpace:" + usableSize + "sUsableSize:52428800");
                                    // Shares fileList with the size loop, so deletion resumes
                                    // after the files already removed. It keeps going while
                                    // external storage has under 52428800 bytes (50 × 1048576)
                                    // free.
                                    while (Environment.getExternalStorageDirectory().getUsableSpace() < 52428800L && fileList.size() > 0) {
                                        deletedFile = fileList.remove(0);
                                        if (!StatConfig.deleteFile(deletedFile)) break;
                                    }
                                }
                                outFile.getName();
                            }
                        } else {
                            ((LogSink) LogHolder.dispatcher.p).info(logger.tag, "upload file: %s",
                                    new Object[]{file.getName()});
                            // Any non-".stat" file is treated as ready to send, and this call
                            // passes every file in the directory, not just the chosen one.
                            StatConfig.uploadFiles(StatConfig.listFilesByTime(statDir));
                        }
                        // Released only on the path where tryLock succeeded.
                        locker.unlock();
                    }
                } else {
                    LogHolder.dispatcher.i(logger.tag, "No cache file so to wait");
                }

            } else {
                LogHolder.dispatcher.i(logger.tag, "Not wifi net so to wait");

            }

            // 等待被唤醒
            if (wait) {
                synchronized (monitor) {
                    try {
                        // Lets other code see that the thread is parked in monitor.wait(); it is
                        // reset after the wake, whether by notify or by interrupt.
                        waiting = true;
                        // No timeout: the thread sleeps until notified on monitor or interrupted.
                        monitor.wait();
                    } catch (InterruptedException e) {
                        LogHolder.dispatcher.c(logger.tag, e);
                    }
                    waiting = false;
                }
            }
        } while (running);

    }
}
