/*
 * Declares the seven connection-state notifications, all of which every implementer must define.
 */
package app.connection

/**
 * Connection life-cycle callbacks that ConnectionManager implements, all as no-ops.
 */
public interface ConnectionCallbacks {
    fun onConnecting()
    fun onAuthenticating()
    fun onDisconnected()
    fun onReconnecting()
    fun onConnectionFailed()
    fun onConnected()
    fun onAuthenticated()
}
