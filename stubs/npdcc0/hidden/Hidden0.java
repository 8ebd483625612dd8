// Stand-in for the class-init hooks of the maker's protection library (not to be had here): each
// hook runs nothing.
package npdcc0.hidden;

public class Hidden0 {
    public static void special_clinit_0_280(Class<?> type) {
    }

    public static void special_clinit_2_20(Class<?> type) {
    }

    public static void special_clinit_3_20(Class<?> type) {
    }

    public static void special_clinit_4_40(Class<?> type) {
    }

    public static void special_clinit_5_60(Class<?> type) {
    }

    public static void special_clinit_8_20(Class<?> type) {
    }
}
