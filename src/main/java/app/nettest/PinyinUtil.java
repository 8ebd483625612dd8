/*
 * Turns text into toneless lowercase pinyin with ü written as v; every character outside the CJK
 * range U+4E00 to U+9FA5 is copied unchanged.
 */
package app.nettest;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import net.sourceforge.pinyin4j.PinyinHelper;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;

public class PinyinUtil {


    public static String toPinyin(String characters) {
        HanyuPinyinOutputFormat outputFormat = new HanyuPinyinOutputFormat();
        outputFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        outputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        outputFormat.setVCharType(HanyuPinyinVCharType.WITH_V);

        // Leading and trailing whitespace is dropped before conversion, while inner spaces are
        // kept.
        char[] chars = characters.trim().toCharArray();
        String content = "";
        try {
            for (int i = 0; i < chars.length; i++) {
                if (Character.toString(chars[i]).matches("[\\u4E00-\\u9FA5]+")) {
                    // A character with several readings takes only the first, so for example "中a"
                    // becomes "zhonga".
                    content += PinyinHelper.toHanyuPinyinStringArray(chars[i], outputFormat)[0];
                } else {
                    content += Character.toString(chars[i]);
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }

        return content;
    }
}
