package app;

/** Build-wide switches. */
public class Constants {
    /** A debug build; this build is a release one. */
    public static final boolean IS_DEBUG = false;
}
