/*
 * Turns a category into a zero-based ordinal: 3 gives 2, and 0 gives -1.
 */
package support;

/**
 * Upgrade categories travel as ints: 1 a built-in catalogue card, 2 a downloaded value pack, 3 a
 * header, 0 none. The ordinal counts from 0 and is the adapter's view type.
 */
public final class EnumOrdinals {
    public static int ordinal(int category) {
        return category - 1;
    }
}
