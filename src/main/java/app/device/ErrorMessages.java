/*
 * Appends an IOException's message, a given string and a file's absolute path to the caller's
 * builder, then returns the builder's whole text.
 */
package app.device;

import java.io.File;
import java.io.IOException;

public final class ErrorMessages {
    public static String buildMessage(IOException e, StringBuilder sb, String str, File file) {
        sb.append(e.getMessage());
        sb.append(str);
        sb.append(file.getAbsolutePath());
        return sb.toString();
    }
}
