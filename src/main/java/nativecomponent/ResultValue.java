package nativecomponent;

/** The value a native-component proxy resolves to. */
public interface ResultValue {
}
