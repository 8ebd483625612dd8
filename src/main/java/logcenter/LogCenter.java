package logcenter;

import logholder.LogHolder;

/** The log holder (LogHolder) under the name some callers use; it adds nothing. */
public class LogCenter extends LogHolder {
}
