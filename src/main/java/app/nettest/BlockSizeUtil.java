/*
 * Reports the block size of the external storage file system, reading it once through StatFs and
 * keeping it in a static field for later calls.
 */
package app.nettest;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;

import logging.Logger2;

public class BlockSizeUtil {
    public static Logger2 logger = Logger2.getLogger(CacheStore.class.getName());
    public static int blockSize = 0;
    public static int getDiskBlockSize(){
        if(blockSize <= 0){
            try{
                File path = Environment.getExternalStorageDirectory(); //取得sdcard文件路径
                StatFs stat = new StatFs(path.getPath());
                blockSize = stat.getBlockSize();
            }catch(Exception e){
                logger.error("getDiskBlockSize" + Log.getStackTraceString(e));
            }
            // Any size under 8192 is raised to 8192, including the 0 left by a failed lookup, so
            // the result is never below 8192.
            if(blockSize < 8192) blockSize = 8192;
        }
        return blockSize;
    }
}
