/*
 * Maps status codes 1 to 7 to colors: 1 is gray, 2 is red, 3 and 4 are yellow, and 5 to 7 are
 * green.
 */
package app.colors;

import android.graphics.Color;
import android.util.SparseIntArray;

public class ColorMap {

    public static final SparseIntArray COLORS;

    static {
        COLORS = new SparseIntArray(7);

        COLORS.append(1, Color.GRAY);
        COLORS.append(2, Color.RED);
        COLORS.append(3, Color.YELLOW);
        COLORS.append(4, Color.YELLOW);
        COLORS.append(5, Color.GREEN);
        COLORS.append(6, Color.GREEN);
        COLORS.append(7, Color.GREEN);
    }
}
