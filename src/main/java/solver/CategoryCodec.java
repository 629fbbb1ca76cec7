/*
 * Converts the category ints 1 to 3 to and from the names in NAMES, at index category minus one.
 */
package solver;

import java.util.Arrays;

/**
 * Names of the upgrade categories (see support.EnumOrdinals), for parcels and toString.
 */
public final class CategoryCodec {
    public static final String[] NAMES = {"CATALOG", "VALUE_PACK", "HEADER"};

    public static String describe(int category) {
        // For example, describe(2) gives VALUE_PACK; only describe accepts 0.
        return category == 0 ? "null" : NAMES[category - 1];
    }

    public static String serialize(int category) {
        // Requires 1 to 3; for 0 it reads index -1 and throws ArrayIndexOutOfBoundsException.
        return NAMES[category - 1];
    }

    /**
     * An unknown name throws IllegalArgumentException, as an enum's valueOf does.
     */
    public static int deserialize(String name) {
        int index = Arrays.asList(NAMES).indexOf(name);
        if (index < 0) {
            throw new IllegalArgumentException("No category " + name);
        }
        // HEADER is at index 2, so it decodes to 3, the reverse of serialize.
        return index + 1;
    }
}
