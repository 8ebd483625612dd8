package tasks;

/** The names of the file task types of SomeFileDownUpTask (1 download, 2 upload). */
public class TaskTypes {
    public static String getName(int type) {
        switch (type) {
            case 1:
                return "download";
            case 2:
                return "upload";
            default:
                return "unknown(" + type + ")";
        }
    }
}
