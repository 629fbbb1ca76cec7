/*
 * Integer.hashCode returns its argument unchanged, so each category hashes to its own number; for
 * example, 2 hashes to 2.
 */
package common;

/**
 * Hash of an upgrade category (see support.EnumOrdinals); 0, no category, hashes to 0.
 */
public final class Hashing {
    public static int hash(int category) {
        return Integer.hashCode(category);
    }
}
