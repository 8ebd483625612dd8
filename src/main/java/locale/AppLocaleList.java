/*
 * Holds a locale list behind LocaleListDelegate, using the platform LocaleList on API 24 and above
 * and a fallback wrapper below that. equals, hashCode and toString all go to the wrapped impl.
 */
package locale;

import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public final class AppLocaleList {
    public static final int ZERO;
    public final LocaleListDelegate impl;

    static {
        ZERO = 0;
        forLocales();
    }

    public AppLocaleList(LocaleListDelegate impl) {
        this.impl = impl;
    }

    /**
     * Called with no arguments, this builds an empty list on either path.
     */
    public static AppLocaleList forLocales(Locale... list) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList icu = Api24Impl.create(list);
            return new AppLocaleList(new PlatformLocaleListWrapper(icu));
        } else {
            return new AppLocaleList(new LocaleListFallbackWrapper(list));
        }
    }

    /**
     * Its methods are only called after the SDK check, so the API 24 LocaleList class is touched
     * only where it exists.
     */
    public static class Api24Impl {
        public static LocaleList create(Locale... list) {
            return new LocaleList(list);
        }

        public static LocaleList getDefault() {
            return LocaleList.getDefault();
        }

        public static LocaleList getAdjustedDefault() {
            return LocaleList.getAdjustedDefault();
        }
    }

    @Override
    public boolean equals(Object other) {
        // Two lists are equal only when their impl objects report equality.
        return other instanceof AppLocaleList && impl.equals(((AppLocaleList) other).impl);
    }

    @Override
    public int hashCode() {
        return impl.hashCode();
    }

    @Override
    public String toString() {
        return impl.toString();
    }
}
