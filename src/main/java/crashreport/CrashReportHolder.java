package crashreport;

/** The crash report sender whose finished sends delete the report files (CallbackAdapter kind 14). */
public class CrashReportHolder {
}
