/*
 * getDefaultValue returns null on every call; the class holds no state.
 */
package unnamed;

public final class DefaultValues {
    public static Object getDefaultValue() {
        return null;
    }
}
