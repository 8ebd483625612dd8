/*
 * Accepts existing regular files whose names end in ".stat" or ".zip". The match is
 * case-sensitive, so "A.ZIP" is rejected.
 */
package app.stat;

import logging.Logger2;

import java.io.File;
import java.io.FileFilter;

public final class StatOrZipFileFilter implements FileFilter {
    public static final StatOrZipFileFilter instance = new StatOrZipFileFilter();

    @Override
    public boolean accept(File pathname) {
        // makes sure StatConfig is initialized
        Logger2 logger = StatConfig.logger;
        return pathname.exists() && pathname.isFile() && (pathname.getName().endsWith(".stat") || pathname.getName().endsWith(".zip"));
    }
}
