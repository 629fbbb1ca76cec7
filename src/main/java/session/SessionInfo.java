/*
 * Pairs a session id with a device id in one immutable holder; the constructor accepts null for
 * either.
 */
package session;

public final class SessionInfo {
    public final String sessionId;
    public final String deviceId;

    public SessionInfo(String sessionId, String deviceId) {
        this.sessionId = sessionId;
        this.deviceId = deviceId;
    }
}
