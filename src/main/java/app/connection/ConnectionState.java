/*
 * Connection lifecycle states; ClientMessageListener branches on their ordinal, so declaration
 * order matters.
 */
package app.connection;

public enum ConnectionState {
    STATE_NOT_CONNECTED,
    STATE_AUTHENTICATING,
    STATE_CONNECTED,
    STATE_NOT_CONNECTED_WAIT_FOR_USER_INPUT
}
