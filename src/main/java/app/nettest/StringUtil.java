/*
 * Small string helpers: URL encoding in UTF-8 and a null-or-empty check.
 */
package app.nettest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import logcenter.LogCenter;
import logging.Logger2;

public class StringUtil {

    public static Logger2 logger = Logger2.getLogger(StringUtil.class.getName());

    public static String urlEncode(String content) {
        try {
            // URLEncoder writes spaces as "+", which is swapped for "%20", so "a b" becomes
            // "a%20b".
            return URLEncoder.encode(content, "utf-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            LogCenter.dispatcher.c(logger.tag, e);
        }
        // The fallback uses the platform default charset and keeps "+" for spaces.
        return URLEncoder.encode(content);
    }

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

}
