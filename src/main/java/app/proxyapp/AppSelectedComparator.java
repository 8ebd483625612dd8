/*
 * Orders AppInfo items by descending isSelected value, so an item whose value is higher (1 after
 * onSelectionChanged) sorts before a lower one; equal values tie.
 */
package app.proxyapp;

import com.belvetec.ang.dto.AppInfo;

import java.util.Comparator;

/** Orders selected apps before unselected ones. */
public final class AppSelectedComparator implements Comparator {
    public static final AppSelectedComparator INSTANCE = new AppSelectedComparator();

    @Override
    public final int compare(Object o1, Object o2) {
        // Both casts throw ClassCastException if either argument is not an AppInfo.
        AppInfo model1 = (AppInfo) o1;
        AppInfo model2 = (AppInfo) o2;
        return  model1.isSelected() > model2.isSelected() ? -1 : (model1.isSelected() == model2.isSelected() ? 0 : 1);
    }
}
