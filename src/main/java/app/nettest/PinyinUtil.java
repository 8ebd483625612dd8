package app.nettest;

import app.pinyin.LetterCase;
import app.pinyin.ToneStyle;
import app.pinyin.VStyle;

import hanyu.PinyinConverter;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import ui.report.ReportRequestHolder;

public class PinyinUtil {


    /**
     * Only chars in U+4E00 to U+9FA5 are converted; all other chars pass through. For
     * multi-reading chars the first entry is used.
     */
    public static String toPinyin(String characters) {
        ReportRequestHolder outputFormat = new ReportRequestHolder(12);
        outputFormat.caseType = LetterCase.LOWERCASE;
        outputFormat.toneType = ToneStyle.WITHOUT_TONE;
        outputFormat.vCharType = VStyle.WITH_V;

        // Leading and trailing whitespace is dropped.
        char[] chars = characters.trim().toCharArray();
        String content = "";
        try {
            for (int i = 0; i < chars.length; i++) {
                if (Character.toString(chars[i]).matches("[\\u4E00-\\u9FA5]+")) {
                    content += PinyinConverter.toPinyinArray(chars[i], outputFormat)[0];
                } else {
                    content += Character.toString(chars[i]);
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // On this error the text converted so far is returned.
            e.printStackTrace();
        }

        return content;
    }
}
