/*
 * Accepts only existing regular files ending in ".zip", matched case-sensitively; ".stat" files
 * and directories are rejected.
 */
package app.stat;

import logging.Logger2;

import java.io.File;
import java.io.FileFilter;

public final class ZipOnlyFileFilter implements FileFilter {
    public static final ZipOnlyFileFilter instance = new ZipOnlyFileFilter();
    @Override
    public boolean accept(File pathname) {
        // makes sure StatConfig is initialized
        Logger2 logger = StatConfig.logger;
        return pathname.exists() && pathname.isFile() && (pathname.getName().endsWith(".zip"));
    }
}
