/*
 * Two letter-case constants; the constructor drops the name, so they differ only by identity.
 */
package app.pinyin;

public class LetterCase {

  public static final LetterCase UPPERCASE = new LetterCase("UPPERCASE");

  public static final LetterCase LOWERCASE = new LetterCase("LOWERCASE");

  public LetterCase(String name) { }
}
