/*
 * Writes a string to a file through memory-mapped regions of a FileChannel, either replacing the
 * file or appending after its current end. writeFile sets the file to its final length up front,
 * then maps and fills it in chunks of at most 1 MiB, and always finishes with closeQuietly. Every
 * failure is logged and reported as false instead of being thrown.
 */
package app.nettest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import logcenter.LogCenter;
import logging.Logger2;

public class ChannelFileWriter {

    public static Logger2 logger = Logger2.getLogger(ChannelFileWriter.class.getName());

    private static final int DEFAULT_SIZE = 1024 * 1024;

    /**
     * Closes both handles, logging and swallowing any IOException so that it can run inside a
     * finally block.
     */
    public static void closeQuietly(RandomAccessFile randomAccessFile, FileChannel channel) {

        if (randomAccessFile != null) {
            try {
                randomAccessFile.close();
            } catch (IOException e) {
                LogCenter.dispatcher.c(logger.tag, e);
            }
        }

        if (channel != null) {
            try {
                if (channel.isOpen()) {
                    channel.force(true);
                }
                channel.close();
            } catch (IOException e) {
                LogCenter.dispatcher.c(logger.tag, e);
            }
        }
    }

    public static boolean writeFile(String path, String content, boolean append) {

        if (StringUtil.isEmpty(path)) {
            LogCenter.dispatcher.c(logger.tag, "writeByChannel error, file name empty");
            return false;
        }

        logger.info("writeByChannel path: " + path);
        // Byte count in the platform default charset; it matches the array written below because
        // both come from getBytes with no charset.
        int size = StringUtil.isEmpty(content) ? 0 : content.getBytes().length;

        logger.info("content size: " + size);

        if (size == 0) return false;

        File file = new File(path);
        long startPos = 0;
        if (file.exists()) {
            if (append) {
                startPos = file.length();
            } else {
                // Without append, an existing file is deleted so that no stale bytes past the new
                // length can remain.
                file.delete();
            }
        }

        RandomAccessFile raf = null;
        FileChannel fileChannel = null;

        try {
            raf = new RandomAccessFile(file, "rw");
            // Growing the file to its final length first keeps every mapped region inside the
            // file.
            raf.setLength(startPos + size);
            raf.seek(0);

            fileChannel = raf.getChannel();
            MappedByteBuffer mappedByteBuffer = null;

            byte[] memo = content.getBytes();
            int tmp = 0;
            while (tmp < size) {
                // Example: 2.5 MiB of content maps three regions, 1 MiB at startPos, 1 MiB at
                // startPos plus 1 MiB, then the last 0.5 MiB.
                int bufSize = Math.min(size - tmp, DEFAULT_SIZE);
                mappedByteBuffer = fileChannel.map(FileChannel.MapMode.READ_WRITE, startPos + tmp, bufSize);
                mappedByteBuffer.put(memo, tmp, bufSize);
                tmp = tmp + bufSize;
            }

        } catch (FileNotFoundException e0) {
            LogCenter.dispatcher.c(logger.tag, e0);
            return false;
        } catch (IOException e1) {
            LogCenter.dispatcher.c(logger.tag, e1);
            return false;
        } catch (Exception e) {
            LogCenter.dispatcher.c(logger.tag, e);
            return false;
        } finally {
            closeQuietly(raf, fileChannel);
        }

        return true;
    }
}
