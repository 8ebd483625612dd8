/*
 * Compares, hashes and prints a copied locale array by its contents in order, so [en, fr] and [fr,
 * en] differ.
 */
package locale;

import java.util.Arrays;
import java.util.Locale;

/**
 * Holds the locales in an array, for API levels before 24.
 */
public final class LocaleListFallbackWrapper implements LocaleListDelegate {
    private final Locale[] list;

    public LocaleListFallbackWrapper(Locale[] list) {
        // Cloning keeps later writes to the caller's array from changing this list or its hash.
        this.list = list.clone();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LocaleListFallbackWrapper
                && Arrays.equals(list, ((LocaleListFallbackWrapper) other).list);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(list);
    }

    @Override
    public String toString() {
        return Arrays.toString(list);
    }
}
