/*
 * Static holder of one SessionInfo; the private constructor stops instantiation.
 */
package app.background;

import session.SessionInfo;

/**
 * The session of the last login, null until one exists.
 */
public final class SessionHolder {
    public static SessionInfo current;

    private SessionHolder() {
    }
}
