package locale;

/**
 * The locale list behind an {@link AppLocaleList}: the platform's LocaleList on API 24 and later,
 * a plain array before. Equality, hash code and text come from the locales it holds.
 */
public interface LocaleListDelegate {
}
