/*
 * Orders File objects by last-modified time, oldest first, through one shared stateless instance.
 */
package app.stat;

import logging.Logger2;

import java.io.File;
import java.util.Comparator;

public final class FileModifiedComparator implements Comparator {
    public static final FileModifiedComparator instance = new FileModifiedComparator();
    @Override
    public int compare(Object first, Object second) {
        File o1 = (File) first;
        File o2 = (File) second;
        // makes sure StatConfig is initialized
        Logger2 logger = StatConfig.logger;
        long delta = o1.lastModified() - o2.lastModified();
        // Maps the difference to its sign; for example, times 1000 and 2500 give -1500 and so -1.
        return (delta < 0) ? -1 : (delta == 0) ? 0 : 1;
    }
}
