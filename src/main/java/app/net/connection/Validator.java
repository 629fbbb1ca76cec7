/*
 * Throws NullPointerException naming the parameter when the category is 0. It returns without
 * effect for any other value, negatives included.
 */
package app.net.connection;

/**
 * Non-null check of an upgrade category (see support.EnumOrdinals), where 0 stands for none.
 */
public final class Validator {
    public static void checkCategory(int category, String name) {
        if (category == 0) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }
}
