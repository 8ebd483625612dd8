/*
 * Three tone-style constants, compared by identity because the constructor keeps no name.
 */
package app.pinyin;

public class ToneStyle {

  public static final ToneStyle WITH_TONE_NUMBER = new ToneStyle("WITH_TONE_NUMBER");

  public static final ToneStyle WITHOUT_TONE = new ToneStyle("WITHOUT_TONE");

  public static final ToneStyle WITH_TONE_MARK = new ToneStyle("WITH_TONE_MARK");

  public ToneStyle(String name) {}
}
