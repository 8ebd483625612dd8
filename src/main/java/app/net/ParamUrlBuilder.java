/*
 * Turns a URL template and its arguments into a request URL according to mode, under a lock so
 * concurrent format calls run one at a time. In mode 1, and in mode 3 without a usable key list,
 * the template goes through String.format with each String argument URL-encoded first. In mode 3
 * with a "parameter={k1,k2}" template, the constructor splits off the prefix and key names once.
 * buildExtendUrl then pairs the arguments with those keys into a JSON object, appends it and
 * URL-encodes the text inside its quotes. Any other mode returns the template unchanged.
 */
package app.net;

import android.text.TextUtils;

import app.nettest.StringUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import logging.Logger2;

import logholder.LogHolder;

import logsink.LogSink;

/**
 * http 请求构建器
 */
public class ParamUrlBuilder {
    public static final Logger2 log = Logger2.getLogger(ParamUrlBuilder.class.getName());
    public String urlFormat = "";
    /**
     * Stays false after construction; when set true, String arguments reach String.format without
     * urlEncode.
     */
    public boolean encodeArgs;

    public int mode = 0;  // 加密模式
    public ExtendParams extend = null; // urlEncode加密时使用
    public final Object[] lock = new Object[0]; // 用于format format使用

    public static class ExtendParams {
        public String prefix;      // parameter=及其之前的文本
        public List<String> keys = new ArrayList<>();    // parameter=后面{}中包含的参数名
    }

    /**
     * 构建器
     *
     * @param urlFormat http请求的format, 和URL格式一致
     * @param mode      http加密模式
     */
    public ParamUrlBuilder(String urlFormat, int mode) {
        this.urlFormat = urlFormat;
        this.mode = mode;
        this.encodeArgs = false;

        // Only mode 3 parses the template. For "h/p?parameter={uid, token}", pos lands just past
        // "parameter=", prefix becomes "h/p?parameter=", and the keys become uid and token,
        // trimmed.
        if (mode == 3) {
            extend = new ExtendParams();
            int pos = urlFormat.indexOf("parameter=");
            // Without "parameter=", or without "{" right after it, the key list stays empty and
            // format falls back to String.format.
            if (pos != -1) {
                pos += 10;
                extend.prefix = urlFormat.substring(0, pos);//保留参数前的headurl
                String uri = urlFormat.substring(pos);
                if (uri.startsWith("{")) {
                    int rightPos = uri.indexOf('}');    // 字典的结束符
                    String paramKeyString = uri.substring(1, (rightPos < 0) ? (uri.length() - 1) : rightPos);
                    ((LogSink) LogHolder.manager.p).debug(log.tag, "setKey paramKeyString = %s", new Object[]{paramKeyString});
                    String[] strings = paramKeyString.split(",");
                    if (extend.keys == null) extend.keys = new ArrayList<>(); // keys为空时创建
                    extend.keys.clear();  // 更新数组前，清空之前的key
                    if (strings.length > 0) {
                        for (String s : strings) {
                            // Empty pieces, such as the one in "a,,b", are skipped.
                            if (!TextUtils.isEmpty(s)) extend.keys.add(s.trim());
                        }
                    }
                }
            }
        }
    }

    /**
     * 给请求URL传入参数，返回加密后的URL
     */
    public String format(Object... args) {
        List<Object> argList = Arrays.asList(args);
        synchronized (lock) {
            if (mode == 1 || mode == 3) {
                // The extended path needs a prefix and at least one key; if either is missing,
                // mode 3 formats like mode 1.
                if (mode == 3 && extend != null && extend.prefix != null && extend.keys.size() > 0) {
                    return buildExtendUrl(argList); // 需要parameter返回
                }

                ArrayList<Object> result = new ArrayList<Object>();
                for (Object arg : argList) {
                    // Only non-null Strings are encoded, as with "a b" for "q=%s"; numbers and
                    // other objects are formatted as they are.
                    if (encodeArgs || arg == null || !(arg instanceof String)) {
                        result.add(arg);
                    } else {
                        result.add(StringUtil.urlEncode((String) arg));
                    }
                }
                return String.format(urlFormat, result.toArray());
            } else {
                // Other modes ignore args entirely.
                return urlFormat;
            }
        }
    }

    // key-value转json
    public final String buildExtendUrl(List<Object> args) {
        // Builds the prefix plus the JSON of key/argument pairs, then encodes the quoted JSON
        // text; outside mode 3 it returns urlFormat unchanged.
        if (mode != 3) return urlFormat;

        String jsonText = "";
        try {
            if (extend == null) jsonText = "";
            else {
                List<String> keyList = extend.keys;
                // Keys and arguments pair by position up to the shorter list: with keys uid and
                // token and three arguments, the third argument is dropped, and with one argument,
                // token is left out.
                int min = Math.min(keyList.size(), args.size());
                JSONObject jsonObject = new JSONObject();
                for (int i = 0; i < min; i++) {
                    jsonObject.put(keyList.get(i), args.get(i));
                }
                jsonText = jsonObject.toJSONString();
            }
        } catch (Exception e) {
            LogHolder.manager.c(log.tag, e);
            // If building the JSON throws, the exception is logged and an empty object is appended
            // instead.
            jsonText = "{}";
        }
        String encryptUrl = extend.prefix + jsonText;
        ((LogSink) LogHolder.manager.p).warn(LoggerHolder.log.tag, "urlEncodeExtend url = %s ", new Object[]{encryptUrl});

        // 对?后面json中引号内的文本做urlEncode
        int splitIndex = encryptUrl.indexOf('?');
        // Without "?", the URL is returned with its JSON unencoded; with it, everything after the
        // first "?" is scanned, "parameter=" included.
        if (splitIndex != -1) {
            String prefix = encryptUrl.substring(0, splitIndex);
            String jsonStr = encryptUrl.substring(splitIndex + 1);
            ((LogSink) LogHolder.manager.p).warn(LoggerHolder.log.tag, "jsonSplit str = %s ", new Object[]{jsonStr});

            // 按未转义的引号拆分json
            String[] jsonSplit = null;
            if (!StringUtil.isEmpty(jsonStr)) {
                // Records the index of each double quote not directly preceded by an unescaped
                // backslash, so \" inside a value does not split; a backslash that is itself
                // escaped does not escape the next character.
                int[] quotePositions = new int[(jsonStr.length() >> 1) + 1];
                int quoteCount = 0;
                int escapeIndex = -1;
                for (int i = 0; i < jsonStr.length(); i++) {
                    char ch = jsonStr.charAt(i);
                    if (ch != '"') {
                        if (ch == '\\' && i != escapeIndex + 1) {
                            escapeIndex = i;
                        }
                    } else if (i != escapeIndex + 1) {
                        quotePositions[quoteCount] = i;
                        quoteCount++;
                    }
                }
                // With n quotes the text splits into n+1 pieces: the text before the first quote,
                // the text between each pair of neighbouring quotes, and the rest. For
                // parameter={"a":"x"} the quotes sit at 11, 13, 15 and 17, giving parameter={, a,
                // :, x and }.
                if (quoteCount != 0) {
                    jsonSplit = new String[quoteCount + 1];
                    jsonSplit[0] = jsonStr.substring(0, quotePositions[0]);
                    int last = quoteCount - 1;
                    for (int i = 0; i < last; i++) {
                        jsonSplit[i + 1] = jsonStr.substring(quotePositions[i] + 1, quotePositions[i + 1]);
                    }
                    jsonSplit[last + 1] = jsonStr.substring(quotePositions[last] + 1);
                }
            }
            // Keys and string values are both encoded, while quotes, braces, colons and commas
            // stay as they are; in that example only a and x change.
            if (jsonSplit != null) {
                for (int i = 1; i < jsonSplit.length; i += 2) {
                    // 奇数位是引号内的文本
                    jsonSplit[i] = StringUtil.urlEncode(jsonSplit[i]);
                }
                // Rebuilding puts a quote back before every piece after the first, which restores
                // all n quotes around the encoded text.
                StringBuilder sb = new StringBuilder(prefix + "?" + jsonSplit[0]);
                // 从index 1位开始加
                for (int i = 1; i < jsonSplit.length; i++) {
                    sb.append('"').append(jsonSplit[i]);
                }
                encryptUrl = sb.toString();
            }
        }
        return encryptUrl;
    }
}
