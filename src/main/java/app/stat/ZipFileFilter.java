/*
 * Accepts only existing regular files whose names end in ".zip"; directories and other extensions
 * are rejected.
 */
package app.stat;

import logging.Logger2;

import java.io.File;
import java.io.FileFilter;

public final class ZipFileFilter implements FileFilter {
    public static final ZipFileFilter instance = new ZipFileFilter();
    @Override
    public boolean accept(final File pathname) {
        // makes sure StatConfig is initialized
        Logger2 logger = StatConfig.logger;
        return pathname.exists() && pathname.isFile() && (pathname.getName().endsWith(".zip"));
    }
}
