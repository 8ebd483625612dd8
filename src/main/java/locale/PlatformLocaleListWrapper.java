/*
 * Passes equality, hash code and text straight to the wrapped LocaleList; a wrapper equals only
 * another wrapper of this class whose list is equal.
 */
package locale;

import android.os.LocaleList;

/**
 * Wraps the platform's LocaleList (API 24 and later).
 */
public final class PlatformLocaleListWrapper implements LocaleListDelegate {
    private final LocaleList localeList;

    public PlatformLocaleListWrapper(LocaleList localeList) {
        this.localeList = localeList;
    }

    @Override
    public boolean equals(Object other) {
        // A fallback wrapper never equals this one, even when it holds the same locales.
        return other instanceof PlatformLocaleListWrapper
                && localeList.equals(((PlatformLocaleListWrapper) other).localeList);
    }

    @Override
    public int hashCode() {
        return localeList.hashCode();
    }

    @Override
    public String toString() {
        return localeList.toString();
    }
}
