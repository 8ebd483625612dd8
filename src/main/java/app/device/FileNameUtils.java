package app.device;

import android.net.Uri;
import android.text.TextUtils;

/**
 * The file name a download gets when its response names none: the last segment of the URL's path,
 * else "download".
 */
public class FileNameUtils {
    public static String defaultName(String url) {
        String name = url == null ? null : Uri.parse(url).getLastPathSegment();
        return TextUtils.isEmpty(name) ? "download" : name;
    }
}
