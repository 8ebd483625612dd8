/*
 * Provides a logger, deletion of files whose path starts with "player_", and an exclusive lock on
 * an existing file held through a RandomAccessFile channel. createLocker wraps a path in a
 * FileLocker. tryLock opens the file read-write and blocks until it gets the lock. unlock releases
 * the lock, then closes the lock and the file. A lock still held from an earlier tryLock is
 * released before a new one is taken, and a failed attempt is logged and unwound.
 */
package app.device;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

import logging.Logger2;
import logholder.LogHolder;
import logsink.LogSink;

public class FileUtils {
    public static final Logger2 logger = Logger2.getLogger(FileUtils.class.getName());

    public static void deletePlayerFile(String str, FileNotFoundException e) {
        // The test is on the path text as given, so a path with a directory prefix, such as
        // dir/player_x, does not match.
        if (str.startsWith("player_")) {
            logger.info("delete player file : " + str);
            try {
                new File(str).delete();
            } catch (Exception e2) {
                logger.error(e2.getMessage());
            }
        }
    }

    public static FileLocker createLocker(String str) {
        return new FileLocker(new File(str));
    }

    /**
     * 文件锁工具类
     * **/
    public static class FileLocker {
        public FileLock fileLock = null;
        public File file;
        public RandomAccessFile randomFile = null;

        public FileLocker(File file) {
            this.file = file;
        }

        public boolean tryLock() {
            if (!this.file.exists()) {
                return false;
            }
            // Calling tryLock again first releases the previous lock and closes the previous
            // RandomAccessFile before a new one is opened.
            if (this.randomFile != null || this.fileLock != null) {
                unlock();
            }
            try {
                this.randomFile = new RandomAccessFile(this.file, "rw");
                // lock() blocks until the whole file can be locked; any failure, including the
                // file vanishing after the exists check, goes to the catch below.
                this.fileLock = this.randomFile.getChannel().lock();
                return this.fileLock.isValid();
            } catch (Exception e) {
                ((LogSink) LogHolder.delegate.p).writeError(FileUtils.logger.name, e, "GFileLock#lock", new Object[0]);
                unlock();
                return false;
            }
        }

        public void unlock() {
            if (this.fileLock != null) {
                try {
                    this.fileLock.release();
                } catch (IOException e) {
                    ((LogSink) LogHolder.delegate.p).writeError(FileUtils.logger.name, e, "GFileLock#unlock", new Object[0]);
                }
                try {
                    this.fileLock.close();
                } catch (IOException e2) {
                    ((LogSink) LogHolder.delegate.p).writeError(FileUtils.logger.name, e2, "GFileLock#unlock", new Object[0]);
                }
            }
            if (this.randomFile != null) {
                try {
                    this.randomFile.close();
                } catch (IOException e3) {
                    ((LogSink) LogHolder.delegate.p).writeError(FileUtils.logger.name, e3, "GFileLock#unlock", new Object[0]);
                }
            }
        }
    }
}
