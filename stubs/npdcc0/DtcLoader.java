// Stand-in for the native-method registrar of the maker's protection library (not to be had
// here): it binds nothing, so the classes' native bodies stay unbound.
package npdcc0;

public class DtcLoader {
    public static void registerNativesForClass(int index, Class<?> type) {
    }
}
