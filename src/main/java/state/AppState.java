/*
 * Holds one immutable empty list that the whole app shares.
 */
package state;

import java.util.Collections;
import java.util.List;

/**
 * Shared values; EMPTY is the list that a failed upgrade-list download returns.
 */
public final class AppState {
    /**
     * Adding to it throws UnsupportedOperationException.
     */
    public static final List EMPTY = Collections.emptyList();
}
