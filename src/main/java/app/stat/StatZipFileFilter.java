/*
 * Accepts existing regular files named with a ".stat" or ".zip" ending, matched case-sensitively;
 * directories are rejected.
 */
package app.stat;

import logging.Logger2;

import java.io.File;
import java.io.FileFilter;

public final class StatZipFileFilter implements FileFilter {
    public static final StatZipFileFilter instance = new StatZipFileFilter();
    @Override
    public boolean accept(File pathname) {
        // makes sure StatConfig is initialized
        Logger2 logger = StatConfig.logger;
        return pathname.exists() && pathname.isFile() && (pathname.getName().endsWith(".stat") || pathname.getName().endsWith(".zip"));
    }
}
